/*
 * FastButton(element, handler): runs the handler as soon as a finger is lifted from the element,
 * without the delay of the click the browser sends afterwards (which is then ignored); a finger
 * that moved more than a few pixels was scrolling, not tapping. A mouse click still works.
 */
function FastButton(element, handler) {
    var startX = 0;
    var startY = 0;
    var tracking = false;
    var lastTap = 0;

    element.addEventListener('touchstart', function (event) {
        tracking = true;
        startX = event.touches[0].clientX;
        startY = event.touches[0].clientY;
    });
    element.addEventListener('touchmove', function (event) {
        if (Math.abs(event.touches[0].clientX - startX) > 10 || Math.abs(event.touches[0].clientY - startY) > 10) {
            tracking = false;
        }
    });
    element.addEventListener('touchend', function (event) {
        if (tracking) {
            tracking = false;
            lastTap = Date.now();
            event.preventDefault();
            handler.call(element, event);
        }
    });
    element.addEventListener('click', function (event) {
        if (Date.now() - lastTap > 500) {
            handler.call(element, event);
        }
    });
}
