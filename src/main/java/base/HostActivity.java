/*
 * Base activity for the app's screens; its one field lets shared code reach the loading dialog.
 */
package base;

import androidx.fragment.app.FragmentActivity;

import core.LoadingDialog;

/** The app's activities; holds the loading dialog that OrientationFixTask shows and dismisses. */
public class HostActivity extends FragmentActivity {
    public LoadingDialog loadingDialog;
}
