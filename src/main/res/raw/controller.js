// Runs with every creative: reports the content size to the AdView bridge and scales the body.
window.measure = function() {
    var body = document.body;
    window.AdView.setAdSize(body.scrollWidth, body.scrollHeight);
};
window.scale = function(s) {
    document.body.style.webkitTransform = 'scale(' + s + ')';
    document.body.style.transform = 'scale(' + s + ')';
};
