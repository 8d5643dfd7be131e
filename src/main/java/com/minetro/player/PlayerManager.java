/*
 * Singleton that creates decoders and render views for players. It keeps weak references to each
 * TVVideoView that asked for a decoder, so all of them, or all but one, can be released together.
 * A decoder class name is persisted in the SharedPreferences file "cfg_qsvideo" under
 * "decodeClassName" and defaults to DefaultDecoder's name. Because the references are weak,
 * tracking never keeps a view alive.
 */
package com.minetro.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.minetro.player.decoder.BaseDecoder;
import com.minetro.player.decoder.DecoderListener;
import com.minetro.player.decoder.DefaultDecoder;
import com.minetro.player.decoder.MediaDecoder;
import com.minetro.player.renderview.RenderView;
import com.minetro.player.renderview.SurfaceRenderView;
import com.minetro.player.renderview.TextureRenderView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerManager {

    /**
     * Built from the context of the first getInstance call; later calls ignore their argument.
     */
    private static PlayerManager instance;
    private SharedPreferences prefs;
    private String decoderClassName = "";

    /**
     * One entry is added per createDecoder call, so a view that changes decoder appears more than
     * once. Collected entries are pruned in trackView.
     */
    private static List<WeakReference<TVVideoView>> viewRefs = new ArrayList<WeakReference<TVVideoView>>();

    private PlayerManager(Context context) {
        prefs = context.getSharedPreferences("cfg_qsvideo",
                Context.MODE_PRIVATE);
        decoderClassName = prefs.getString("decodeClassName", DefaultDecoder.class
                .getName());
    }

    public static PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager(context);
        }
        return instance;
    }

    /** 释放所有已登记的播放器 */
    public static void releaseAll() {
        for (WeakReference<TVVideoView> ref : viewRefs) {
            TVVideoView v = ref.get();
            if (v != null) {
                v.release();
            }
        }
        // After this, no view is tracked until one asks for a decoder again.
        viewRefs.clear();
    }

    /** 释放其它播放器 */
    public static void releaseOthers(TVVideoView video) {
        // Releases every live tracked view except the given one, compared by identity. Unlike
        // releaseAll, the list is kept.
        for (WeakReference<TVVideoView> ref : viewRefs) {
            TVVideoView v = ref.get();
            if (v != null & v != video) {
                v.release();
            }
        }
    }

    RenderView createRenderView(Context context) {
        // Any non-zero render type forces SurfaceRenderView. Type 0 uses TextureRenderView from
        // ICE_CREAM_SANDWICH (API 14) up, and SurfaceRenderView below that.
        int renderType = PlayerConfig.getInstance(context).getRenderType();
        if (renderType != 0) {
            return new SurfaceRenderView(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new TextureRenderView(context);
        } else {
            return new SurfaceRenderView(context);
        }
    }

    /**
     * Only TVVideoView callers are tracked. The decoder is built from the given class's name, not
     * from decoderClassName.
     */
    MediaDecoder createDecoder(DecoderListener player, Class<? extends BaseDecoder> clazz) {
        if (player instanceof TVVideoView) {
            trackView((TVVideoView) player);
        }
        return instantiateDecoder(clazz.getName(), player);
    }


    private MediaDecoder instantiateDecoder(String className,
                                                  DecoderListener player) {
        // Builds the decoder by reflection with the listener. A null result falls back to
        // DefaultDecoder, so callers get a decoder either way.
        MediaDecoder decoder = (MediaDecoder) PlayerUtil.newInstance(className, player);
        if (decoder == null) {
            PlayerLog.debug("newInstance error: " + player);
            decoder = new DefaultDecoder(player);
        }
        return decoder;
    }

    private void trackView(TVVideoView videoView) {
        // Adds the new entry first, then drops entries whose view was collected. It uses the
        // iterator's remove so the loop does not hit ConcurrentModificationException.
        WeakReference<TVVideoView> ref = new WeakReference<TVVideoView>(videoView);
        viewRefs.add(ref);
        Iterator<WeakReference<TVVideoView>> itor = viewRefs.iterator();
        while (itor.hasNext()) {
            WeakReference<TVVideoView> weakView = itor.next();
            if (weakView.get() == null) {
                itor.remove();
            }
        }
    }

    public String getDecoderClassName() {
        return decoderClassName;
    }

    public void setDecoderClassName(String decoderClassName) {
        this.decoderClassName = decoderClassName;
        // apply() writes the preference asynchronously, but the field is already updated, so
        // getDecoderClassName returns the new value at once.
        prefs.edit().putString("decodeClassName", decoderClassName).apply();
    }

}
