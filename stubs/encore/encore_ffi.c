/*
 * Stand-in for the native engine encore_ffi (libencore_ffi.so), which cannot be had here. It exports
 * the uniffi functions that the app's binding (uniffi/encore_ffi) calls and forwards every call to
 * engine.py beside it, run as a child process: engine.py does the engine's work over catalogue.json.
 *
 * Wire (one line each, see engine.py): "<id> <method> <args...>" to the engine, where a buffer
 * argument is the hex of its bytes ("-" when empty) and a number is decimal; back come
 * "R <id> <hex>" (result bytes), "E <id> <hex>" (a serialized CoreError) and "V <hex> <hex>"
 * (an event: name and JSON, handed to the app's EventListener).
 */
#include <pthread.h>
#include <signal.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

#ifndef ENGINE_PY
#define ENGINE_PY "engine.py"
#endif

typedef struct { uint64_t capacity; uint64_t len; uint8_t *data; } RustBuffer;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;
typedef void (*ContinuationCallback)(uint64_t data, int8_t poll);
typedef struct {
    void (*on_event)(uint64_t handle, RustBuffer name, RustBuffer json, void *out, RustCallStatus *status);
    void (*free)(uint64_t handle);
} EventListenerVTable;

static const EventListenerVTable *listener_vtable;

typedef struct Core Core;
typedef struct Future {
    uint64_t id;
    Core *core;
    int ready;
    int sending;   /* begin holds the write lock until send */
    int abandoned; /* freed by the app while the reader settles it: settle frees it */
    int8_t code;
    RustBuffer result;
    ContinuationCallback callback;
    uint64_t callback_data;
    struct Future *next;
} Future;

struct Core {
    pid_t pid;
    FILE *to_engine;
    FILE *from_engine;
    uint64_t listener;
    pthread_t reader;
    pthread_mutex_t lock;        /* guards the futures */
    pthread_mutex_t write_lock;  /* keeps request lines whole */
    pthread_cond_t changed;
    Future *pending;
    uint64_t next_id;
    long refs;
    int stopped;
};

static RustBuffer buffer_of(const uint8_t *bytes, size_t len) {
    RustBuffer b = { len, len, malloc(len ? len : 1) };
    if (len) memcpy(b.data, bytes, len);
    return b;
}

RustBuffer ffi_encore_ffi_rustbuffer_alloc(uint64_t size, RustCallStatus *status) {
    (void) status;
    RustBuffer b = { size, size, calloc(size ? size : 1, 1) };
    return b;
}

void ffi_encore_ffi_rustbuffer_free(RustBuffer buf, RustCallStatus *status) {
    (void) status;
    free(buf.data);
}

void uniffi_encore_ffi_fn_init_callback_vtable_eventlistener(const EventListenerVTable *vtable) { listener_vtable = vtable; }

/* The engine keeps no secrets here, so the SecretStore vtable is only accepted. */
void uniffi_encore_ffi_fn_init_callback_vtable_secretstore(const void *vtable) { (void) vtable; }

static int hex_value(int c) { return c <= '9' ? c - '0' : (c | 32) - 'a' + 10; }

static RustBuffer from_hex(const char *hex) {
    size_t n = strcmp(hex, "-") == 0 ? 0 : strlen(hex) / 2;
    RustBuffer b = { n, n, malloc(n ? n : 1) };
    for (size_t i = 0; i < n; i++) b.data[i] = (uint8_t) (hex_value(hex[2 * i]) * 16 + hex_value(hex[2 * i + 1]));
    return b;
}

/* Writes a buffer argument as hex and frees it: the callee owns the buffers it is given. */
static void put_hex(FILE *f, RustBuffer b) {
    fputc(' ', f);
    if (b.len == 0) fputc('-', f);
    for (uint64_t i = 0; i < b.len; i++) fprintf(f, "%02x", b.data[i]);
    free(b.data);
}

static void release(Core *core);

static void settle(Future *f, int8_t code, RustBuffer result) {
    Core *core = f->core;
    pthread_mutex_lock(&core->lock);
    if (f->abandoned) {
        pthread_mutex_unlock(&core->lock);
        free(result.data);
        free(f);
        return;
    }
    f->ready = 1;
    f->code = code;
    f->result = result;
    ContinuationCallback cb = f->callback;
    uint64_t data = f->callback_data;
    f->callback = NULL;
    pthread_cond_broadcast(&core->changed);
    pthread_mutex_unlock(&core->lock);
    if (cb) cb(data, 0);
}

static Future *take_pending(Core *core, uint64_t id) {
    pthread_mutex_lock(&core->lock);
    Future **p = &core->pending, *f = NULL;
    while (*p && (*p)->id != id) p = &(*p)->next;
    if (*p) { f = *p; *p = f->next; }
    pthread_mutex_unlock(&core->lock);
    return f;
}

static void *read_engine(void *arg) {
    Core *core = arg;
    char *line = NULL;
    size_t cap = 0;
    ssize_t n;
    while ((n = getline(&line, &cap, core->from_engine)) > 0) {
        if (line[n - 1] == '\n') line[n - 1] = 0;
        char kind = line[0], *rest = line + 2, *space = strchr(rest, ' ');
        if (n < 3 || !space) continue;
        *space = 0;
        if (kind == 'V') {
            RustBuffer name = from_hex(rest), json = from_hex(space + 1);
            RustCallStatus status = { 0 };
            uint64_t unused_return = 0;
            if (listener_vtable) listener_vtable->on_event(core->listener, name, json, &unused_return, &status);
            else { free(name.data); free(json.data); }
        } else {
            Future *f = take_pending(core, strtoull(rest, NULL, 10));
            if (f) settle(f, kind == 'R' ? 0 : 1, from_hex(space + 1));
        }
    }
    free(line);
    /* The engine is gone: every call still waiting fails. */
    pthread_mutex_lock(&core->lock);
    core->stopped = 1;
    Future *f = core->pending;
    core->pending = NULL;
    pthread_mutex_unlock(&core->lock);
    while (f) {
        Future *next = f->next;
        const char *msg = "engine stopped";
        settle(f, 2, buffer_of((const uint8_t *) msg, strlen(msg)));
        f = next;
    }
    return NULL;
}

/* Starts a call: the request goes out at once; the engine's answer settles the returned future. */
static Future *begin(Core *core, const char *method) {
    Future *f = calloc(1, sizeof *f);
    f->core = core;
    pthread_mutex_lock(&core->lock);
    f->id = ++core->next_id;
    if (core->stopped) {
        pthread_mutex_unlock(&core->lock);
        const char *msg = "engine stopped";
        f->ready = 1;
        f->code = 2;
        f->result = buffer_of((const uint8_t *) msg, strlen(msg));
        return f;
    }
    f->next = core->pending;
    core->pending = f;
    pthread_mutex_unlock(&core->lock);
    pthread_mutex_lock(&core->write_lock);
    f->sending = 1;
    fprintf(core->to_engine, "%llu %s", (unsigned long long) f->id, method);
    return f;
}

/* Ends the request line; the write lock is held from begin to here so lines never interleave. */
static uint64_t send(Future *f) {
    Core *core = f->core;
    if (f->sending) {
        f->sending = 0;
        fputc('\n', core->to_engine);
        fflush(core->to_engine);
        pthread_mutex_unlock(&core->write_lock);
    }
    return (uint64_t) (uintptr_t) f;
}

/* Waits for a synchronous call and hands back its result; the error text goes to status. */
static RustBuffer finish(uint64_t handle, RustCallStatus *status) {
    Future *f = (Future *) (uintptr_t) handle;
    Core *core = f->core;
    pthread_mutex_lock(&core->lock);
    while (!f->ready) pthread_cond_wait(&core->changed, &core->lock);
    pthread_mutex_unlock(&core->lock);
    RustBuffer r = f->result;
    if (f->code != 0) {
        status->code = f->code;
        status->error_buf = r;
        r = buffer_of(NULL, 0);
    }
    free(f);
    release(core);
    return r;
}

static void stop_core(Core *core) {
    fclose(core->to_engine);
    pthread_join(core->reader, NULL);
    fclose(core->from_engine);
    waitpid(core->pid, NULL, 0);
    if (listener_vtable) listener_vtable->free(core->listener);
    pthread_mutex_destroy(&core->lock);
    pthread_mutex_destroy(&core->write_lock);
    pthread_cond_destroy(&core->changed);
    free(core);
}

static void release(Core *core) {
    pthread_mutex_lock(&core->lock);
    long left = --core->refs;
    pthread_mutex_unlock(&core->lock);
    if (left == 0) stop_core(core);
}

static char *read_string(const uint8_t **p) {
    uint32_t n = (uint32_t) (*p)[0] << 24 | (uint32_t) (*p)[1] << 16 | (uint32_t) (*p)[2] << 8 | (*p)[3];
    char *s = malloc(n + 1);
    memcpy(s, *p + 4, n);
    s[n] = 0;
    *p += 4 + n;
    return s;
}

void *uniffi_encore_ffi_fn_constructor_encorecore_new(RustBuffer config, void *listener, RustBuffer store, RustCallStatus *status) {
    const uint8_t *p = config.data;
    char *data_dir = read_string(&p), *cache_dir = read_string(&p);
    free(config.data);
    free(store.data);
    int to[2], from[2];
    if (pipe(to) || pipe(from)) {
        const char *msg = "pipe failed";
        status->code = 2;
        status->error_buf = buffer_of((const uint8_t *) msg, strlen(msg));
        return NULL;
    }
    signal(SIGPIPE, SIG_IGN);
    pid_t pid = fork();
    if (pid == 0) {
        dup2(to[0], 0);
        dup2(from[1], 1);
        close(to[1]);
        close(from[0]);
        execlp("python3", "python3", ENGINE_PY, data_dir, cache_dir, (char *) NULL);
        _exit(127);
    }
    close(to[0]);
    close(from[1]);
    free(data_dir);
    free(cache_dir);
    Core *core = calloc(1, sizeof *core);
    core->pid = pid;
    core->to_engine = fdopen(to[1], "w");
    core->from_engine = fdopen(from[0], "r");
    core->listener = (uint64_t) (uintptr_t) listener;
    core->refs = 1;
    pthread_mutex_init(&core->lock, NULL);
    pthread_mutex_init(&core->write_lock, NULL);
    pthread_cond_init(&core->changed, NULL);
    pthread_create(&core->reader, NULL, read_engine, core);
    return core;
}

void *uniffi_encore_ffi_fn_clone_encorecore(void *ptr, RustCallStatus *status) {
    (void) status;
    Core *core = ptr;
    pthread_mutex_lock(&core->lock);
    core->refs++;
    pthread_mutex_unlock(&core->lock);
    return ptr;
}

void uniffi_encore_ffi_fn_free_encorecore(void *ptr, RustCallStatus *status) {
    (void) status;
    release(ptr);
}

/* Futures: the app polls with a continuation, which runs once the engine has answered. */
static void poll_future(uint64_t handle, ContinuationCallback cb, uint64_t data) {
    Future *f = (Future *) (uintptr_t) handle;
    pthread_mutex_lock(&f->core->lock);
    int ready = f->ready;
    if (!ready) { f->callback = cb; f->callback_data = data; }
    pthread_mutex_unlock(&f->core->lock);
    if (ready) cb(data, 0);
}

static RustBuffer complete_future(uint64_t handle, RustCallStatus *status) {
    Future *f = (Future *) (uintptr_t) handle;
    RustBuffer r = f->result;
    f->result = buffer_of(NULL, 0);
    if (f->code != 0) {
        status->code = f->code;
        status->error_buf = r;
        r = buffer_of(NULL, 0);
    }
    return r;
}

/* A future freed before its answer (its call was cancelled) leaves the pending list, or, if the
   reader has already taken it, is left for settle to free; an answer for it is then dropped. */
static void free_future(uint64_t handle) {
    Future *f = (Future *) (uintptr_t) handle;
    Core *core = f->core;
    int taken = !take_pending(core, f->id);
    pthread_mutex_lock(&core->lock);
    taken = f->abandoned = taken && !f->ready;
    pthread_mutex_unlock(&core->lock);
    if (!taken) { free(f->result.data); free(f); }
    release(core);
}

void ffi_encore_ffi_rust_future_poll_rust_buffer(uint64_t h, ContinuationCallback cb, uint64_t d) { poll_future(h, cb, d); }
RustBuffer ffi_encore_ffi_rust_future_complete_rust_buffer(uint64_t h, RustCallStatus *s) { return complete_future(h, s); }
void ffi_encore_ffi_rust_future_free_rust_buffer(uint64_t h) { free_future(h); }
void ffi_encore_ffi_rust_future_poll_void(uint64_t h, ContinuationCallback cb, uint64_t d) { poll_future(h, cb, d); }
void ffi_encore_ffi_rust_future_complete_void(uint64_t h, RustCallStatus *s) { free(complete_future(h, s).data); }
void ffi_encore_ffi_rust_future_free_void(uint64_t h) { free_future(h); }

#define ASYNC0(name) \
    uint64_t uniffi_encore_ffi_fn_method_encorecore_##name(void *ptr) { return send(begin(ptr, #name)); }
#define ASYNC1(name) \
    uint64_t uniffi_encore_ffi_fn_method_encorecore_##name(void *ptr, RustBuffer a) { \
        Future *f = begin(ptr, #name); if (f->sending) put_hex(f->core->to_engine, a); else free(a.data); return send(f); }
#define ASYNC2(name) \
    uint64_t uniffi_encore_ffi_fn_method_encorecore_##name(void *ptr, RustBuffer a, RustBuffer b) { \
        Future *f = begin(ptr, #name); \
        if (f->sending) { put_hex(f->core->to_engine, a); put_hex(f->core->to_engine, b); } else { free(a.data); free(b.data); } \
        return send(f); }

ASYNC2(add_to_playlist)
ASYNC1(add_to_queue)
ASYNC1(album_json)
ASYNC1(artist_json)
ASYNC1(create_playlist)
ASYNC2(invoke)
ASYNC1(like)
ASYNC0(liked_songs_json)
ASYNC0(next_track)
ASYNC1(play)
ASYNC1(playlist_json)
ASYNC0(playlists_json)
ASYNC0(prev_track)
ASYNC0(queue_json)
ASYNC2(resolve_stream)
ASYNC1(set_repeat)
ASYNC2(set_setting)
ASYNC0(settings_json)
ASYNC0(toggle_pause)
ASYNC0(toggle_shuffle)
ASYNC1(unlike)

static uint64_t with_buffer_and_flag(void *ptr, const char *method, RustBuffer a, int8_t flag) {
    Future *f = begin(ptr, method);
    if (f->sending) { put_hex(f->core->to_engine, a); fprintf(f->core->to_engine, " %d", flag); } else free(a.data);
    return send(f);
}

uint64_t uniffi_encore_ffi_fn_method_encorecore_search(void *ptr, RustBuffer q, int8_t videos) { return with_buffer_and_flag(ptr, "search", q, videos); }
uint64_t uniffi_encore_ffi_fn_method_encorecore_search_all_json(void *ptr, RustBuffer q, int8_t videos) { return with_buffer_and_flag(ptr, "search_all_json", q, videos); }

uint64_t uniffi_encore_ffi_fn_method_encorecore_seek(void *ptr, double position) {
    Future *f = begin(ptr, "seek");
    if (f->sending) fprintf(f->core->to_engine, " %.17g", position);
    return send(f);
}

uint64_t uniffi_encore_ffi_fn_method_encorecore_play_index(void *ptr, uint32_t index, RustBuffer position) {
    Future *f = begin(ptr, "play_index");
    if (f->sending) { fprintf(f->core->to_engine, " %u", index); put_hex(f->core->to_engine, position); } else free(position.data);
    return send(f);
}

/* Synchronous methods wait for the engine's answer. */
void uniffi_encore_ffi_fn_method_encorecore_media3_event(void *ptr, uint64_t pid, RustBuffer event, double position, RustBuffer detail, RustCallStatus *status) {
    Future *f = begin(ptr, "media3_event");
    if (f->sending) {
        fprintf(f->core->to_engine, " %llu", (unsigned long long) pid);
        put_hex(f->core->to_engine, event);
        fprintf(f->core->to_engine, " %.17g", position);
        put_hex(f->core->to_engine, detail);
    } else { free(event.data); free(detail.data); }
    free(finish(send(f), status).data);
}

void uniffi_encore_ffi_fn_method_encorecore_ui_mounted(void *ptr, RustCallStatus *status) { free(finish(send(begin(ptr, "ui_mounted")), status).data); }
void uniffi_encore_ffi_fn_method_encorecore_debug_kill_proxies(void *ptr, RustCallStatus *status) { free(finish(send(begin(ptr, "debug_kill_proxies")), status).data); }
void uniffi_encore_ffi_fn_method_encorecore_debug_kill_proxy_on_load(void *ptr, RustCallStatus *status) { free(finish(send(begin(ptr, "debug_kill_proxy_on_load")), status).data); }
RustBuffer uniffi_encore_ffi_fn_method_encorecore_audio_capabilities(void *ptr, RustCallStatus *status) { return finish(send(begin(ptr, "audio_capabilities")), status); }

void uniffi_encore_ffi_fn_method_encorecore_set_volume(void *ptr, int64_t percent, RustCallStatus *status) {
    Future *f = begin(ptr, "set_volume");
    if (f->sending) fprintf(f->core->to_engine, " %lld", (long long) percent);
    free(finish(send(f), status).data);
}

int8_t uniffi_encore_ffi_fn_method_encorecore_check_proxies(void *ptr, RustBuffer reason, RustCallStatus *status) {
    Future *f = begin(ptr, "check_proxies");
    if (f->sending) put_hex(f->core->to_engine, reason); else free(reason.data);
    RustBuffer r = finish(send(f), status);
    int8_t ok = r.len > 0 && r.data[0] != 0;
    free(r.data);
    return ok;
}

double uniffi_encore_ffi_fn_method_encorecore_position(void *ptr, RustCallStatus *status) {
    RustBuffer r = finish(send(begin(ptr, "position")), status);
    double v = 0;
    if (r.len == 8) { uint64_t bits = 0; for (int i = 0; i < 8; i++) bits = bits << 8 | r.data[i]; memcpy(&v, &bits, 8); }
    free(r.data);
    return v;
}
