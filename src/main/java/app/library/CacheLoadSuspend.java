/*
 * Holds two coroutine bodies behind one two-argument suspend lambda: a bitmap lookup that tries
 * BitmapLoader's memory cache and then a throttled load, and a step that copies a true flag from
 * one Compose state to another. create builds a fresh instance carrying the captured values and,
 * for the loader, the receiver scope; invoke calls create and then runs invokeSuspend directly on
 * the copy. Failed loads are stamped in BitmapLoader.failedLoadTimes, which every kind-0 instance
 * reads and writes by key.
 */
package app.library;

import android.graphics.Bitmap;
import androidx.compose.runtime.MutableState;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * kind selects one of two bodies. Kind 0 loads a bitmap by key, 1 sets one state from another.
 */
public final class CacheLoadSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final Object first;
    /**
     * Not final because it is filled after construction: kind 0 puts the receiver scope here in
     * create, kind 1 puts the source flag state here in its constructor.
     */
    public Object second;

    public CacheLoadSuspend(Object cacheKey, Continuation continuation, int bodyKind) {
        super(2, continuation);
        this.kind = bodyKind;
        this.first = cacheKey;
    }

    @Override
    public final Continuation create(Object receiver, Continuation continuation) {
        switch (this.kind) {
            case 0:
                // Kind 0 copies only the key into the new instance and then records the receiver
                // scope in second.
                CacheLoadSuspend cacheLoadSuspend = new CacheLoadSuspend((String) this.first, continuation, 0);
                cacheLoadSuspend.second = receiver;
                return cacheLoadSuspend;
            case 1:
            default:
                // Passes second as the flag and first as the target, so the copy keeps both fields
                // in the same places; every kind other than 0 takes this path.
                return new CacheLoadSuspend((MutableState) this.second, (MutableState) this.first, continuation);
        }
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        switch (this.kind) {
            case 0:
                // Kind 0 returns whatever invokeSuspend returns, a Bitmap or null, while the other
                // branch discards that value and returns Unit.
                return ((CacheLoadSuspend) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                CacheLoadSuspend cacheLoadSuspend = (CacheLoadSuspend) create((CoroutineScope) receiver, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                cacheLoadSuspend.invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object resumeValue) {
        Object loaded;
        int bodyKind = this.kind;
        Object captured = this.first;
        switch (bodyKind) {
            case 0:
                CoroutineScope coroutineScope = (CoroutineScope) this.second;
                // Rethrows if the coroutine was resumed with a failure, before any cache work is
                // done.
                ResultKt.throwOnFailure(resumeValue);
                String url = (String) captured;
                Bitmap bitmap = (Bitmap) BitmapLoader.memoryCache.get(url);
                if (bitmap != null) {
                    return bitmap;
                }
                ConcurrentHashMap failureTimes = BitmapLoader.failedLoadTimes;
                // failedLoadTimes keeps the time of the last failed load for each key. A missing key
                // counts as 0, which never blocks a load.
                Long failedAt = (Long) failureTimes.get(url);
                // Skip loading again within a minute of a failed attempt.
                if ((failedAt != null ? failedAt.longValue() : 0L) > System.currentTimeMillis() - 60000) {
                    // With a failure stamped at t and the clock at t+30000, t exceeds t-30000, so
                    // null comes back; at t+61000 the test is false and loading goes ahead.
                    return null;
                }
                // A throw from loadBitmap becomes a failure value and then null, so an exception
                // and a null bitmap are handled by the same branch below.
                try {
                    loaded = BitmapLoader.loadBitmap(url);
                } catch (Throwable error) {
                    loaded = ResultKt.createFailure(error);
                }
                if (loaded instanceof Result.Failure) {
                    loaded = null;
                }
                Bitmap loadedBitmap = (Bitmap) loaded;
                if (loadedBitmap == null) {
                    // Stamps the failure time, which starts the one-minute wait for this key.
                    failureTimes.put(url, new Long(System.currentTimeMillis()));
                    return null;
                }
                // On success the bitmap is cached and any failure stamp cleared, so the next call
                // for this key returns from the cache at once.
                BitmapLoader.memoryCache.put(url, loadedBitmap);
                failureTimes.remove(url);
                return loadedBitmap;
            case 1:
                ResultKt.throwOnFailure(resumeValue);
                MutableState ref = (MutableState) this.second;
                // Only when second holds true is first set to true and openNowPlaying set to false.
                if (((Boolean) ref.getValue()).booleanValue()) {
                    ((MutableState) captured).setValue(Boolean.TRUE);
                    PlaybackSettings.INSTANCE.getOpenNowPlaying().setValue(Boolean.FALSE);
                }
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }

    /**
     * Kind-1 constructor: flag is only read and target is only written in invokeSuspend.
     */
    public CacheLoadSuspend(MutableState flag, MutableState target, Continuation continuation) {
        super(2, continuation);
        this.kind = 1;
        this.second = flag;
        this.first = target;
    }
}
