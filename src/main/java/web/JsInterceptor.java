/*
 * Supplies a script for pages that wraps XMLHttpRequest.open and window.fetch, so the page's later
 * requests carry the app's marker header. A window flag turns repeat injections into the same page
 * into no-ops, so the wrappers never nest.
 */
package web;

public final class JsInterceptor {

    /**
     * Script that adds the header "X-App-Intercept: 1" to the page's XMLHttpRequest and fetch calls, once per page.
     */
    public static String getInterceptHeader() {
        // The header is set after the original open runs, because setRequestHeader fails before
        // open. Fetch headers start from the init headers, or else from the Request's own, so
        // existing headers are kept.
        return "(function(){if(window.appIntercept)return;window.appIntercept=true;"
                + "var open=XMLHttpRequest.prototype.open;"
                + "XMLHttpRequest.prototype.open=function(){open.apply(this,arguments);"
                + "this.setRequestHeader('X-App-Intercept','1');};"
                + "var f=window.fetch;if(f)window.fetch=function(r,i){i=i||{};"
                + "i.headers=new Headers(i.headers||(r instanceof Request?r.headers:{}));"
                + "i.headers.set('X-App-Intercept','1');return f(r,i);};})();";
    }
}
