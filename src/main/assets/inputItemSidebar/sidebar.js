/*
 * The answer page of a cloze card: a tap on a gap filled in wrong opens the bar at the bottom
 * (#slide-menu-answer) with the right answer of that gap; another tap closes it.
 */
document.addEventListener('DOMContentLoaded', function () {
    var menu = document.getElementById('slide-menu-answer');
    var answer = document.getElementById('answer');
    if (!menu || !answer) {
        return;
    }
    document.addEventListener('click', function (event) {
        var gap = event.target.closest ? event.target.closest('.answerItem.wrong') : null;
        if (gap && !menu.classList.contains('visible')) {
            answer.textContent = gap.getAttribute('answer');
            menu.classList.add('visible');
        } else {
            menu.classList.remove('visible');
        }
    });
});
