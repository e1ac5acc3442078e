/*
 * Mail body renderer. DefaultDataManagerImpl.appendScriptsToMailBody puts it into the page of the mail
 * view after purify.min.js and darkosha.min.js and before the scripts of MessageRenderJsBridge, all
 * in the head, so it runs before the body is parsed and does its work on DOMContentLoaded, ahead of
 * the bridge's own listeners (height, darkosha):
 *  - the body is sanitised in place with DOMPurify;
 *  - form submits are let through only when SubmitHandlerJsBridge.isSubmitFormEnabled(), otherwise
 *    they are stopped and SubmitHandlerJsBridge.onFormSubmitPrevented() is called;
 *  - MessageRenderJsBridge.onDOMContentLoaded() is called once the body is ready;
 *  - on window load contentLoaded() (declared by the bridge's script) reports the loaded height;
 *  - an image that loads later (images shown on request) reports the new height through
 *    MessageRenderJsBridge.messageHeightComputed().
 */
(function (window, document) {
    'use strict';

    var pageLoaded = false;

    function renderBridge() {
        return window.MessageRenderJsBridge;
    }

    function sanitizeBody() {
        var purify = window.DOMPurify;
        if (!purify || !purify.isSupported || !document.body) {
            return;
        }
        // WHOLE_DOCUMENT lets the body itself be the root that is cleaned in place.
        purify.sanitize(document.body, {IN_PLACE: true, WHOLE_DOCUMENT: true});
    }

    function onSubmit(event) {
        var submitHandler = window.SubmitHandlerJsBridge;
        if (submitHandler && submitHandler.isSubmitFormEnabled()) {
            return;
        }
        event.preventDefault();
        event.stopPropagation();
        if (submitHandler) {
            submitHandler.onFormSubmitPrevented();
        }
    }

    function currentHeight() {
        return Math.round(document.documentElement.offsetHeight * window.devicePixelRatio);
    }

    function onDomContentLoaded() {
        try {
            sanitizeBody();
        } catch (e) {
            console.log('renderer: sanitize failed: ' + e);
        }
        var bridge = renderBridge();
        if (bridge) {
            bridge.onDOMContentLoaded();
        }
    }

    function onWindowLoad() {
        pageLoaded = true;
        if (typeof window.contentLoaded === 'function') {
            window.contentLoaded();
        }
    }

    function onResourceLoad(event) {
        var bridge = renderBridge();
        if (pageLoaded && bridge && event.target && event.target.tagName === 'IMG') {
            bridge.messageHeightComputed(currentHeight());
        }
    }

    document.addEventListener('submit', onSubmit, true);
    document.addEventListener('DOMContentLoaded', onDomContentLoaded);
    // load of an image does not bubble, so it is caught on the way down
    document.addEventListener('load', onResourceLoad, true);
    window.addEventListener('load', onWindowLoad);
})(window, document);
