/*
 * Script of every card page (BYHTMLBuilderFilecard puts it into the page). On a question page
 * (the page sets choicesSelectable) a tap on an answer of a multiple-choice card ticks or unticks
 * it through the app's BYJavaScriptInterface and changes its icon; on an answer page a tap on
 * the explanation button of an answer opens or closes its explanation (toggle(i) of the page).
 * On every page a tapped image opens full screen and a tapped audio or video cover plays it.
 */
function onCardTap(element, handler) {
    if (typeof FastButton === 'function') {
        new FastButton(element, handler);
    } else {
        element.addEventListener('click', handler);
    }
}

document.addEventListener('DOMContentLoaded', function () {
    var rows = document.querySelectorAll('tr.choice');
    for (var i = 0; i < rows.length; i++) {
        (function (row) {
            var index = parseInt(row.getAttribute('data-index'), 10);
            if (window.choicesSelectable && window.BYJavaScriptInterface) {
                onCardTap(row, function () {
                    var selected = BYJavaScriptInterface.toggleChoice(index);
                    var icon = document.getElementById('img_choice_' + index);
                    if (icon) {
                        icon.src = 'file:///android_asset/' + (selected ? 'choice_selected' : 'choice_unselected') + '.svg';
                    }
                    row.className = row.className.replace(/ selected/g, '') + (selected ? ' selected' : '');
                });
            }
        })(rows[i]);
    }

    var buttons = document.querySelectorAll('.explanation_button');
    for (var j = 0; j < buttons.length; j++) {
        (function (button) {
            var index = button.id.substring('expBtn_'.length);
            onCardTap(button, function (event) {
                event.stopPropagation();
                if (typeof toggle === 'function') {
                    toggle(index);
                }
            });
        })(buttons[j]);
    }

    if (window.BYJavaScriptInterface) {
        var images = document.querySelectorAll('img[mediatype="image"]');
        for (var k = 0; k < images.length; k++) {
            (function (image) {
                onCardTap(image, function () {
                    BYJavaScriptInterface.showImage(image.getAttribute('replaced_src') || image.getAttribute('src'));
                });
            })(images[k]);
        }
        var covers = document.querySelectorAll('img.audio_cover');
        for (var m = 0; m < covers.length; m++) {
            (function (cover) {
                onCardTap(cover, function () {
                    BYJavaScriptInterface.playMedia(cover.getAttribute('name'));
                });
            })(covers[m]);
        }
    }
});
