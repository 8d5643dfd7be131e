/*
 * Robolectric tests, with native graphics so that bitmaps hold real pixels, of the WeChat share
 * helper and of the two Glide targets. The share test checks that sendImage fails here and
 * recycles the picture it is given. The target test loads one picture from the stub server into
 * both targets and checks that each resizes its view's height to keep the picture's aspect.
 */
package com.mj.tv.appstore.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.Host;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTargetsTest {
    /**
     * The application context shared by the share helper, Glide and the test views.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void weChatShareCannotSendOffline() {
        // A 300x200 picture, which differs from the thumbnail's size.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        assertFalse(WeChatShare.getInstance(context).sendImage("http://127.0.0.1/course", "课程", picture, "一起学",
                SendMessageToWX.Req.WXSceneSession));
        // The picture passed in is recycled even though sending fails, so callers must not use it
        // afterwards.
        assertTrue(picture.isRecycled());
        // a decoded (immutable) picture already at the thumbnail's size is its own thumbnail: drawn, then recycled
        Bitmap square = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(WeChatShare.getInstance(context).sendImage("http://127.0.0.1/course", "课程", square, "一起学",
                SendMessageToWX.Req.WXSceneSession));
    }

    private ImageView view128Wide() {
        ImageView view = new ImageView(context);
        // A fixed 128 px width with a layout pass gives the targets a measured width, and the
        // height of 20 is the value they overwrite.
        view.setLayoutParams(new ViewGroup.LayoutParams(128, 20));
        view.layout(0, 0, 128, 20);
        return view;
    }

    @Test
    public void targetsSetTheImageAndKeepItsAspect() throws Exception {
        String url = StubServer.shared().img("blue.png");
        final ImageView bitmapView = view128Wide();
        // The same url goes once through the bitmap target and once through the drawable target.
        Glide.with(context).asBitmap().load(url).into(new BitmapImageTarget(bitmapView));
        final ImageView drawableView = view128Wide();
        Glide.with(context).load(url).into(new DrawableImageTarget(drawableView));
        Host.idleUntil(() -> bitmapView.getDrawable() != null && drawableView.getDrawable() != null, 10000);
        // blue.png is 64x36: at 128 wide it is 72 high
        assertEquals(72, bitmapView.getLayoutParams().height);
        assertEquals(72, drawableView.getLayoutParams().height);
    }
}
