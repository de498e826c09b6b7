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
    public Object second;

    public CacheLoadSuspend(Object obj, Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.first = obj;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                // Each run gets a fresh instance, and the scope passed to create is kept in second
                // for invokeSuspend.
                CacheLoadSuspend cacheLoadSuspend = new CacheLoadSuspend((String) this.first, continuation, 0);
                cacheLoadSuspend.second = obj;
                return cacheLoadSuspend;
            case 1:
                // The arguments are reordered for the other constructor so the copy keeps the same
                // first and second. The scope passed to create is not stored.
            default:
                return new CacheLoadSuspend((MutableState) this.second, (MutableState) this.first, continuation);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ((CacheLoadSuspend) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                CacheLoadSuspend cacheLoadSuspend = (CacheLoadSuspend) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                // The value returned by invokeSuspend is dropped, so kind 1 always yields Unit.
                cacheLoadSuspend.invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2;
        int i = this.kind;
        Object obj3 = this.first;
        switch (i) {
            case 0:
                CoroutineScope coroutineScope = (CoroutineScope) this.second;
                ResultKt.throwOnFailure(obj);
                String str = (String) obj3;
                // A hit in the memory cache is returned before any failure time is checked.
                Bitmap bitmap = (Bitmap) BitmapLoader.memoryCache.get(str);
                if (bitmap != null) {
                    return bitmap;
                }
                ConcurrentHashMap concurrentHashMap = BitmapLoader.pendingLoads;
                // pendingLoads keeps the time of the last failed load for each key. A missing key
                // counts as 0, which never blocks a load.
                Long l = (Long) concurrentHashMap.get(str);
                // Skip loading again within a minute of a failed attempt.
                if ((l != null ? l.longValue() : 0L) > System.currentTimeMillis() - 60000) {
                    // After a failure at time t, a request at t+59999 ms returns null, while one
                    // at t+60000 loads again.
                    return null;
                }
                try {
                    obj2 = BitmapLoader.loadBitmap(str);
                } catch (Throwable th) {
                    obj2 = ResultKt.createFailure(th);
                }
                // A thrown exception and a null bitmap both become null here, and both record a
                // fresh failure time.
                if (obj2 instanceof Result.Failure) {
                    obj2 = null;
                }
                Bitmap bitmap2 = (Bitmap) obj2;
                if (bitmap2 == null) {
                    concurrentHashMap.put(str, new Long(System.currentTimeMillis()));
                    return null;
                }
                // On success the bitmap is cached and the failure time is removed, so later calls
                // are served from the cache.
                BitmapLoader.memoryCache.put(str, bitmap2);
                concurrentHashMap.remove(str);
                return bitmap2;
            case 1:
                ResultKt.throwOnFailure(obj);
                MutableState ref = (MutableState) this.second;
                boolean debugMode = AccountScreens.INSTANCE.getDebugMode();
                // Only when second holds true is first set to true and errorFlow set to false.
                if (((Boolean) ref.getValue()).booleanValue()) {
                    ((MutableState) obj3).setValue(Boolean.TRUE);
                    PlaybackSettings.INSTANCE.getErrorFlow().setValue(Boolean.FALSE);
                }
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }

    public CacheLoadSuspend(MutableState mutableState, MutableState mutableState2, Continuation continuation) {
        super(2, continuation);
        this.kind = 1;
        this.second = mutableState;
        this.first = mutableState2;
    }
}
