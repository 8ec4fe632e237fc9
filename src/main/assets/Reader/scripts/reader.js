/* Reader page script: reads the #key=value parameters, shows the story (story.html and
   properties.js written by ReaderUtils) or a section's table of contents, and talks to the app
   through the JavascriptResponseInterface bridge and businessweek: links. */
var BWParams = (function () {
    var params = {};
    var hash = window.location.hash.substring(1).split('&');
    for (var i = 0; i < hash.length; i++) {
        var kv = hash[i].split('=');
        if (kv[0]) { params[kv[0]] = decodeURIComponent(kv.slice(1).join('=')); }
    }
    return params;
})();

function BWRead(path) {
    try {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', path, false);
        xhr.send(null);
        return xhr.responseText;
    } catch (e) {
        return null;
    }
}

function BWReadJSON(path) {
    var text = BWRead(path);
    try { return text ? JSON.parse(text) : null; } catch (e) { return null; }
}

function BWNotify(path) {
    window.location.href = 'businessweek:' + path;
}

function BWCallJRIWithString(value, method) {
    if (window.JavascriptResponseInterface && window.JavascriptResponseInterface[method]) {
        window.JavascriptResponseInterface[method](value);
    }
}

function BWCallJRIWithStringFromFunction(fn, method) {
    BWCallJRIWithString(window[fn] ? String(window[fn]()) : 'error', method);
}

function BWGetSerializedHTML(page) {
    return '<!DOCTYPE html>' + document.documentElement.outerHTML;
}

/* No ad spots in these plain layouts: the app reads "none" as no ad. */
function BWGetStoryAdPosition() { return 'none'; }
function BWGetTOCAdPosition() { return 'none'; }

function BWHideStoryAdSpot(name) {
    var spots = document.getElementsByClassName(name);
    for (var i = 0; i < spots.length; i++) { spots[i].style.display = 'none'; }
}

/* The device extents (from device-setup.html's parameters) as CSS, cached by the app. */
function BWGetComputedCSSText() {
    var css = '';
    if (BWParams.portraitWidth) {
        css += '@media (orientation: portrait) { .page { max-width: ' + BWParams.portraitWidth + 'px; } }\n';
    }
    if (BWParams.landscapeWidth) {
        css += '@media (orientation: landscape) { .page { max-width: ' + BWParams.landscapeWidth + 'px; } }\n';
    }
    return css || '.page { }';
}

function BWText(tag, cls, text) {
    var el = document.createElement(tag);
    el.className = cls;
    el.textContent = text;
    return el;
}

function BWLink(cls, text, target) {
    var a = BWText('a', cls, text);
    a.href = 'businessweek:' + target;
    return a;
}

function BWShowStory() {
    var base = '../../' + BWParams.issueID + '/' + BWParams.storyID + '/';
    var page = document.getElementById('page');
    if (BWParams.textSize) { document.body.className += ' text-size-' + BWParams.textSize; }
    var props = BWReadJSON(base + 'properties.js');
    var story = props && props.story ? props.story : {};
    if (story.displayStrap) { page.appendChild(BWText('div', 'strap', story.displayStrap)); }
    if (story.printHeadline) { page.appendChild(BWText('h1', 'headline', story.printHeadline)); }
    if (story.printDeck) { page.appendChild(BWText('h2', 'deck', story.printDeck)); }
    if (story.author) {
        var names = [];
        for (var a = 0; a < story.author.length; a++) { names.push(story.author[a].name); }
        page.appendChild(BWText('div', 'byline', names.join(', ')));
    }
    if (story.images) {
        for (var i = 0; i < story.images.length; i++) {
            page.appendChild(BWLink('view-gallery', 'Photo ' + (i + 1),
                'view-gallery/from:' + BWParams.storyID + '/index:' + i));
        }
    }
    var body = document.createElement('div');
    body.id = 'story-body';
    body.innerHTML = BWRead(base + 'story.html') || '<p></p>';
    page.appendChild(body);
    var hotspots = body.getElementsByClassName('hotspot');
    for (var h = 0; h < hotspots.length; h++) {
        hotspots[h].onclick = function () { BWNotify('hotspot/' + this.textContent); };
    }
    BWFinish(BWParams.issueID + '/' + BWParams.storyID + '/cached_' +
        (BWParams.page !== undefined || location.pathname.indexOf('landscape') !== -1 ? 'landscape' : 'portrait') + '_' + BWParams.textSize + '.html');
}

function BWShowTOC() {
    var section = BWParams.tocID;
    var page = document.getElementById('page');
    var data = BWReadJSON('../../' + BWParams.issueID + '/' + section + '.js');
    var sec = data && data.section ? data.section : { name: section, items: [] };
    page.appendChild(BWText('h1', 'section-title', sec.name));
    var list = document.createElement('div');
    list.id = 'secondary-stories';
    for (var i = 0; i < sec.items.length; i++) {
        var item = sec.items[i];
        var row = BWLink('ref', item.printHeadline || item.id, 'ref/' + item.id);
        list.appendChild(row);
        if (item.printDeck) { list.appendChild(BWText('p', 'deck', item.printDeck)); }
    }
    page.appendChild(list);
    BWFinish(BWParams.issueID + '/toc_' + encodeURIComponent(section) + '.html');
}

function BWFinish(cacheFile) {
    if (BWParams.cacheControl === 'request') {
        BWNotify('cache-request/pages:1/file:' + cacheFile);
    } else {
        BWNotify('page-load-complete');
    }
}

document.addEventListener('click', function (e) {
    if (e.target && e.target.className === 'tap') { BWNotify('tap'); }
});
