package imgmanage;

import android.app.Activity;

/**
 * Only its type is used (Memory.showImageActivity); nothing starts it.
 */
public class ShowImageActivity extends Activity {
}
