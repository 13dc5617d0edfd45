package camera.activity;

import android.app.Activity;

/**
 * Only its type is used (Memory.cameraActivity); nothing starts it.
 */
public class CameraActivity extends Activity {
}
