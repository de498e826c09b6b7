package uniffi.encore_ffi;

import e9.f_2;

/**
 * Same selector scheme as UnaryFfiDispatcher, but every case casts three arguments: Long,
 * continuation callback, Long.
 */
public final class TernaryFfiDispatcher implements f_2 {

    /**
     * The selector is fixed at construction and picks which poll call runs.
     */
    public final int selector;

    public TernaryFfiDispatcher(int i) {
        this.selector = i;
    }

    @Override // e9.f_2
    public final Object b(Object obj, Object obj2, Object obj3) {
        switch (selector) {
            case 0:
                return EncoreCore.pollAddToQueue((Long) obj, (UniffiRustFutureContinuationCallback) obj2, (Long) obj3);
            case 1:
                return EncoreCore.pollSettingsJson((Long) obj, (UniffiRustFutureContinuationCallback) obj2, (Long) obj3);
            case 2:
                return EncoreCore.pollQueueJson((Long) obj, (UniffiRustFutureContinuationCallback) obj2, (Long) obj3);
            case 3:
                return EncoreCore.pollTogglePause((Long) obj, (UniffiRustFutureContinuationCallback) obj2, (Long) obj3);
            case 4:
                return EncoreCore.pollUnlike((Long) obj, (UniffiRustFutureContinuationCallback) obj2, (Long) obj3);
            case 5:
                return EncoreCore.pollInvoke((Long) obj, (UniffiRustFutureContinuationCallback) obj2, (Long) obj3);
            // Any selector outside 0 to 5, including negatives, polls SetSetting.
            default:
                return EncoreCore.pollSetSetting((Long) obj, (UniffiRustFutureContinuationCallback) obj2, (Long) obj3);
        }
    }
}
