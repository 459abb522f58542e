/*
 * Bundles several XTimelineFragment callbacks behind one Function0, and kind picks which one runs.
 * Kind 0 runs a script in the WebView to find the signed-in user's likes page URL. Kind 1 picks
 * the URL to load, and kind 2 freezes pagination and shows an account-action error. Kind 3 resumes
 * or restarts the session once the account returns, and any other kind builds a LikesAdapter.
 * Kinds 2 and 3 share ignoreScroll, pendingCursor and pendingAction on the fragment: kind 2 saves
 * them and kind 3 acts on what was saved.
 */
package app.selbevex.fb.activities.library;

import android.webkit.WebView;

import app.selbevex.fb.R;
import app.selbevex.fb.activities.home.CallbackDispatcher;
import app.selbevex.fb.webview.PlatformLoginChecker;
import platforms.Platform;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Callbacks of an [XTimelineFragment]; [kind] picks the action. */
public final class LibraryUrlProvider implements Function0<Object> {
    public final int kind;
    public final XTimelineFragment owner;

    public LibraryUrlProvider(XTimelineFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // Kind 0 does nothing and returns Unit when there is no WebView, the user is
                // not logged in, no load is running, no page is awaited, or the token's session is
                // invalid.
                WebView webView = owner.webView;
                if (webView == null) return Unit.INSTANCE;
                String token = owner.documentToken;
                if (!owner.isLoggedIn() || !owner.loading || !owner.awaitingPage || !owner.isSessionValid(token)) return Unit.INSTANCE;
                String script = "(function() {\n" +
                        "    if (location.origin !== 'https://x.com') return null;\n" +
                        "    const likesUrl = function(profile) {\n" +
                        "        if (!profile) return null;\n" +
                        "        const url = new URL(profile.href, location.href);\n" +
                        "        if (url.origin !== location.origin || !/^\\/[A-Za-z0-9_]{1,15}\\/?$/.test(url.pathname)) return null;\n" +
                        "        return url.origin + url.pathname.replace(/\\/$/, '') + '/likes';\n" +
                        "    };\n" +
                        "    const desktop = likesUrl(document.querySelector('a[data-testid=\"AppTabBar_Profile_Link\"]'));\n" +
                        "    if (desktop) return desktop;\n" +
                        "    // X's narrow layout puts the signed-in profile in the account drawer.\n" +
                        "    const button = document.querySelector('button[data-testid=\"DashButton_ProfileIcon_Link\"]');\n" +
                        "    if (!button) return null;\n" +
                        "    if (!window.__xTimelineProfileMenuOpened) {\n" +
                        "        window.__xTimelineProfileMenuOpened = true;\n" +
                        "        button.click();\n" +
                        "        return null;\n" +
                        "    }\n" +
                        "    const links = document.querySelectorAll('[role=\"dialog\"] a[href]');\n" +
                        "    for (const link of links) {\n" +
                        "        if (!link.querySelector('img')) continue;\n" +
                        "        const url = likesUrl(link);\n" +
                        "        if (url) return url;\n" +
                        "    }\n" +
                        "    return null;\n" +
                        "})();";
                // evaluateJavascript delivers the script's value to the callback asynchronously as
                // a JSON string, with "null" when the script returns null. The token and WebView
                // passed here are the ones captured before the script ran.
                webView.evaluateJavascript(script, new LikesPageResultCallback(owner, token, webView));
                return Unit.INSTANCE;
            }
            case 1: {
                // Bookmarks mode always loads the bookmarks page, whatever the WebView currently
                // shows.
                if (owner.isBookmarks()) return "https://x.com/i/bookmarks";
                WebView webView = owner.webView;
                String url = webView == null ? null : webView.getUrl();
                String page = url != null && !PlatformLoginChecker.isLoginPath(Platform.X, url) ? url : null;
                if (page != null) return page;
                return "https://x.com/home";
            }
            case 2: {
                // The cursor and pending state are snapshotted only on the first call. Repeated
                // calls keep that snapshot until kind 3 clears ignoreScroll.
                if (!owner.ignoreScroll) {
                    owner.ignoreScroll = true;
                    LibraryPagination<?> pagination = owner.paginationState;
                    owner.pendingCursor = pagination.getNextCursor();
                    // pendingAction is true only if a load was running and more pages remain; kind
                    // 3 uses it to decide whether to resume loading.
                    owner.pendingAction = owner.loading && pagination.getHasMore();
                }
                // The error is shown on every call, not only the first one.
                owner.showError(R.string.social_account_action_required, true);
                return Unit.INSTANCE;
            }
            case 3: {
                String account = owner.currentAccountId();
                // A null current account never counts as the same account, so it always takes the
                // restart branch below.
                boolean sameAccount = account != null && account.equals(owner.accountId);
                // ignoreScroll is cleared before either branch, so the next kind 2 call takes a
                // fresh snapshot.
                owner.ignoreScroll = false;
                // Resumes in place only when the same account returned, getReloadLoginUrl is true,
                // a WebView exists, more pages remain and no page is awaited; any failing
                // condition restarts the session instead.
                if (sameAccount && owner.loadController.getReloadLoginUrl() && owner.webView != null && owner.paginationState.getHasMore() && !owner.awaitingPage) {
                    owner.accountId = account;
                    owner.loginRequired = false;
                    owner.emptyMessageRes = null;
                    owner.updateViews();
                    // The interrupted load is resumed only if kind 2 recorded a running load with
                    // more pages.
                    if (owner.pendingAction) owner.scheduleRefresh(false);
                } else {
                    // awaitingRefresh is true only when the same account comes back with a pending
                    // action and a saved cursor.
                    owner.awaitingRefresh = sameAccount && owner.pendingAction && owner.pendingCursor != null;
                    // retryCount is reset before startSession, so the new session begins with no
                    // retries counted.
                    owner.retryCount = 0;
                    owner.startSession(sameAccount);
                }
                return Unit.INSTANCE;
            }
            default: {
                // Labels posts with the bookmarks or likes string by mode, and passes a
                // CallbackDispatcher that names XTimelineFragment.onLikesLoaded.
                return new LikesAdapter(owner.isBookmarks() ? R.string.x_bookmarks_post : R.string.x_likes_post,
                        new CallbackDispatcher(1, owner, XTimelineFragment.class, "onLikesLoaded", "onLikesLoaded(Lapp/drarania/LibraryItem;)V", 0, 7));
            }
        }
    }
}
