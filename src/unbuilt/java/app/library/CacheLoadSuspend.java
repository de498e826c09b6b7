package app.library;

import atomic.AtomicHolder;
                CacheLoadSuspend created = new CacheLoadSuspend((AtomicHolder) this.first, continuation, 2);
                created.second = obj;
                return created;
        }
                return unit;
            default:
                return Unit.INSTANCE;
            default:
                ExceptionUtils.throwIfFailure(obj);
                CoroutineScope scope = (CoroutineScope) this.second;
                AtomicHolder atomicHolder = (AtomicHolder) obj3;
                // The current job is taken out and the slot is left null. That job is then handed
                // to CacheBody along with the holder.
                Job job = (Job) atomicHolder.ref.getAndSet(null);
                AtomicReference atomicReference = atomicHolder.ref;
                Deferred async = CoroutineBuilders.async(scope, null, new CacheBody(job, atomicHolder, null, 10), 3);
                // The new Deferred is stored only if the slot is still null. If another value got
                // there first, the result is false. The loop repeats only when compareAndSet fails
                // while the slot reads null.
                while (!atomicReference.compareAndSet(null, async)) {
                    if (atomicReference.get() != null) {
                        return Boolean.FALSE;
                    }
