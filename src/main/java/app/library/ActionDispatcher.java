package app.library;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import app.core.BackgroundTask;
import app.sona.music.MainActivity;
import app.sona.music.PlaybackService;
import functions.ActionCallback;
import jobs.CoroutineBuilders;
import lang.Unit;
import media.codec.TaggedHolder;
import permissions.PermissionRequest;
import scopes.Lifecycle;
import session.LifecycleUtils;
import session.MainHandler;
import session.MediaBrowser;
import session.MediaCallback;
import session.MediaConnection;
import threading.Threads;

public final class ActionDispatcher implements ActionCallback {
    public final int kind;
    public final Object target;

    public ActionDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        TaggedHolder taggedHolder;
        Unit unit = Unit.INSTANCE;
        Object obj = this.target;
        // kind also fixes the type of target: MainActivity, ActionCallback, Lifecycle, Number or
        // Activity, and the default returns target unchanged.
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj;
                int i = MainActivity.DEFAULT_MODE;
                MediaBrowser mediaBrowser = new MediaBrowser(mainActivity, new ComponentName(mainActivity, PlaybackService.class));
                Bundle bundle = Bundle.EMPTY;
                MediaConnection mediaConnection = new MediaConnection();
                Looper mainLooper = Threads.mainLooper();
                MainHandler mainHandler = new MainHandler(mainLooper);
                // A permission request is attached only when the connection reports that it needs
                // one. Otherwise LifecycleUtils receives null.
                if (mediaBrowser.conn.needsPermission()) {
                    taggedHolder = new TaggedHolder(9, new PermissionRequest(mainActivity));
                } else {
                    taggedHolder = null;
                }
                LifecycleUtils lifecycleUtils = new LifecycleUtils(mainActivity, mediaBrowser, bundle, mediaConnection, mainLooper, mainHandler, taggedHolder);
                // MediaCallback is posted to a Handler on the main looper. Case 0 returns
                // mainHandler instead of Unit.
                Threads.post(new Handler(mainLooper), new MediaCallback(mainHandler, lifecycleUtils, 0));
                return mainHandler;
            case 1:
                ((ActionCallback) obj).invoke();
                return unit;
            case 2:
                CoroutineBuilders.async((Lifecycle) obj, null, new LaunchBody(2, null, 2), 3);
                return unit;
            case 3:
                float floatValue = ((Number) obj).floatValue();
                // The value is clamped from below only, so 0.02 becomes 0.05 and 3.0 stays 3.0.
                return Float.valueOf((float) (floatValue < 0.05f ? 0.05f : floatValue));
            case 4:
                CoroutineBuilders.async(PlaybackStore.scope, null, new BackgroundTask((Activity) obj, null, 3), 3);
                return unit;
            default:
                return obj;
        }
    }
}
