/*
 * Robolectric run that builds MainActivity with extras taken from system properties and clicks
 * through a first-start consent dialog when one is shown. It then idles on each activity,
 * following the next one until none is started. Finally it draws the last screen, and any dialog
 * still showing, into one bitmap and prints the visible texts.
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import host.Host;
import stub.StubServer;

/**
 * The start (README): opens MainActivity as a channel launcher would, with the extras -DchannelType, -DapkType,
 * -DpackageName (and -DisFree), ticks and confirms the consent dialog of a first start as a user would, follows each
 * activity the app starts, saves target/screen.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Called before the activity is built, so whatever it sets up is in place for the first
        // start.
        StubServer.shared();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // channelType defaults to TV; apkType and packageName have no default and are put as null
        // when unset.
        intent.putExtra("channelType", System.getProperty("channelType", "TV"));
        intent.putExtra("apkType", System.getProperty("apkType"));
        intent.putExtra("packageName", System.getProperty("packageName"));
        // Boolean.getBoolean is true only when the system property isFree equals "true", ignoring
        // case.
        intent.putExtra("isFree", Boolean.getBoolean("isFree"));
        // setup() runs create, start, post-create, resume and visible, so any dialog shown during
        // those steps is the latest one afterwards.
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that holds cb_agree is treated as the consent dialog.
        if (consent != null && consent.findViewById(R.id.cb_agree) != null && !Boolean.getBoolean("showConsent")) {
            // The box is clicked before confirm, in the order a user would.
            consent.findViewById(R.id.cb_agree).performClick();
            consent.findViewById(R.id.btn_confirm).performClick();
            System.out.println("Consent: ticked the box and confirmed (-DshowConsent=true leaves the dialog shown)");
        }
        // Each activity reached gets Host.idleFor(3000) before Host.follow is asked for the next
        // one; a null ends the loop and leaves activity as the last screen.
        for (Activity next = activity; next != null; next = Host.follow(activity)) {
            activity = next;
            Host.idleFor(3000);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Centers the dialog on the screen image. For example, a 1920x1080 root and an 800x400
            // dialog give a shift of 560, 340.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            print(top);
        }
        // The path is relative to the working directory, so the target folder must exist;
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first walk that prints non-empty texts. An invisible or gone view returns at once, so
     * its whole subtree is skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
