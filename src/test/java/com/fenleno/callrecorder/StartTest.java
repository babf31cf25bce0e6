/*
 * Runs a first launch, without returningUser. MainActivity shows a warning and then a permission
 * dialog, and the test answers both and grants what was requested. It then waits for the two tabs
 * to show their counts and draws the screen into target/start.png. NATIVE graphics mode makes the
 * drawing produce real pixels.
 */
package com.fenleno.callrecorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenleno.callrecorder.activity.MainActivity;
import com.fenleno.callrecorder.application.CustomApplication;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as README tells: from the launcher to the two tabs, with a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void startsOnTheTwoTabsOnceThePermissionsAreGranted() throws Exception {
        assertTrue(app instanceof CustomApplication);
        final MainActivity main = launch(MainActivity.class).get();

        // The warning is the first dialog shown, and remind me later is what brings up the
        // permission dialog read next.
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getShownDialogs().get(0);
        warning.getCustomView().findViewById(R.id.btn_remind_me_later).performClick();
        MaterialDialog permission = (MaterialDialog) ShadowDialog.getLatestDialog();
        permission.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The grant is made in the shadow application and also delivered by hand. A new int array
        // holds zeros, which is the value of PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        permission.dismiss();

        final ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // A title gains its count in parentheses only once the records have loaded.
        waitFor(() -> tabs.getChildCount() == 2 && ((TextView) tabs.getChildAt(0)).getText().toString().contains("("));
        String titles = ((TextView) tabs.getChildAt(0)).getText() + " | " + ((TextView) tabs.getChildAt(1)).getText();
        System.out.println("Tabs: " + titles);
        assertEquals("All(0) | Saved(0)", titles);

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory the tests run in.
        File png = new File("target/start.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png);
    }
}
