/*
 * Routes a three-argument call to one of seven EncoreCore poll functions, chosen by the selector
 * fixed at construction. Each poll function receives the same future handle, continuation callback
 * and callback data, cast from Object.
 */
package uniffi.encore_ffi;

import e9.f_2;

public final class TernaryFfiDispatcher implements f_2 {

    /**
     * Values 0 to 5 pick a specific poll function; every other value, negative ones included,
     * reaches pollSetSetting.
     */
    public final int selector;

    public TernaryFfiDispatcher(int selectorId) {
        this.selector = selectorId;
    }

    @Override // e9.f_2
    public final Object b(Object futureHandle, Object continuationCallback, Object callbackData) {
        switch (selector) {
            case 0:
                return EncoreCore.pollAddToQueue((Long) futureHandle, (UniffiRustFutureContinuationCallback) continuationCallback, (Long) callbackData);
            case 1:
                return EncoreCore.pollSettingsJson((Long) futureHandle, (UniffiRustFutureContinuationCallback) continuationCallback, (Long) callbackData);
            case 2:
                return EncoreCore.pollQueueJson((Long) futureHandle, (UniffiRustFutureContinuationCallback) continuationCallback, (Long) callbackData);
            case 3:
                return EncoreCore.pollTogglePause((Long) futureHandle, (UniffiRustFutureContinuationCallback) continuationCallback, (Long) callbackData);
            case 4:
                return EncoreCore.pollUnlike((Long) futureHandle, (UniffiRustFutureContinuationCallback) continuationCallback, (Long) callbackData);
            case 5:
                return EncoreCore.pollInvoke((Long) futureHandle, (UniffiRustFutureContinuationCallback) continuationCallback, (Long) callbackData);
            // For example, selector 6, 7 or -1 all land here and call pollSetSetting.
            default:
                return EncoreCore.pollSetSetting((Long) futureHandle, (UniffiRustFutureContinuationCallback) continuationCallback, (Long) callbackData);
        }
    }
}
