// Stand-in for the app's customized ShareSDK content callback (not in the repo): does nothing.
package cn.sharesdk.onekeyshare.theme;

public class MShareContentCustomizeCallback {
}
