"""Stand-in for the app's backend: api.service.example (sign-in, account, listens, Wrapped, users)
and the update site (publisher-app.example/rewind/updates.json, publisher.example/rewind/*.apk).

One HTTPS server picks the site by the Host header. State lives in memory; the settings file is
re-read on every request so a test can change behaviour by rewriting it. See start.sh.
"""
import argparse, base64, datetime, hashlib, json, os, re, secrets, ssl, sys, threading, time
from collections import defaultdict
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

API, FEED, FILES = "api.service.example", "publisher-app.example", "publisher.example"
ISSUER = "stand-in.accounts.example"
MAX_BODY = 1 << 20  # 1 MiB
ARGS = None
LOCK = threading.Lock()


fresh_state = lambda: {"users": {}, "sessions": {}, "listens": defaultdict(dict), "imports": defaultdict(list), "first": None}
STATE = fresh_state()  # listens: email -> {(id, at): play}; first: the first email to sign in


def settings():
    try:
        with open(ARGS.settings) as f:
            s = json.load(f)
        return s if isinstance(s, dict) else {}
    except FileNotFoundError:
        return {}
    except (OSError, ValueError) as e:
        print(f"settings unreadable ({e}); using defaults", file=sys.stderr)
        return {}


now_ms = lambda: int(time.time() * 1000)
is_int = lambda v: isinstance(v, int) and not isinstance(v, bool)
is_num = lambda v: isinstance(v, (int, float)) and not isinstance(v, bool)
utc_date = lambda ms: datetime.datetime.fromtimestamp(ms / 1000, datetime.timezone.utc).date()
b64url_json = lambda part: json.loads(base64.urlsafe_b64decode(part + "=" * (-len(part) % 4)))


def parse_id_token(tok):
    """<b64url(header)>.<b64url(payload)>.stand-in with payload.iss == ISSUER and an email; else None."""
    try:
        head, body, sig = tok.split(".")
        if sig != "stand-in" or not isinstance(b64url_json(head), dict):
            return None
        p = b64url_json(body)
    except (AttributeError, ValueError):
        return None
    if not isinstance(p, dict) or p.get("iss") != ISSUER or not isinstance(p.get("email"), str) or not p["email"].strip():
        return None
    return p


def user_json(u, s):
    owners = s.get("owners")
    owner = u["email"] in owners if isinstance(owners, list) else u["email"] == STATE["first"]
    return {"email": u["email"], "name": u["name"], "picture": u["picture"], "owner": owner}


def group_json(email):
    h = hashlib.sha256(email.lower().encode()).hexdigest()
    return {"pair_id": "acct-" + h[:16], "key": hashlib.sha256(("key:" + email.lower()).encode()).hexdigest()}


def wrapped(plays, year):
    plays = [p for p in plays if utc_date(p["at"]).year == year]
    out = {"year": year, "plays": len(plays), "minutes": int(sum(p["secs"] for p in plays) // 60),
           "songs": len({p["id"] for p in plays}), "top": [], "artists": [], "albums": []}
    if not plays:
        return out

    def ranked(keyf, make, n=10):
        groups = defaultdict(list)
        for p in plays:
            k = keyf(p)
            if k:
                groups[k].append(p)
        rows = sorted(groups.values(), key=lambda g: (-len(g), -sum(p["secs"] for p in g)))[:n]
        return [dict(make(g[-1]), plays=len(g), minutes=int(sum(p["secs"] for p in g) // 60)) for g in rows]

    out["top"] = ranked(lambda p: p["id"], lambda p: {"id": p["id"], "title": p["title"], "artist": p["artist"], "album": p["album"]})
    out["artists"] = ranked(lambda p: p["artist"], lambda p: {"artist": p["artist"]})
    out["albums"] = ranked(lambda p: p["album"] and (p["album"], p["artist"]), lambda p: {"album": p["album"], "artist": p["artist"]})
    days = defaultdict(list)  # on repeat: the most plays of one song on one (UTC) day
    for p in plays:
        days[(p["id"], utc_date(p["at"]))].append(p)
    (sid, day), g = max(days.items(), key=lambda kv: (len(kv[1]), kv[0][1]))
    out["on_repeat"] = {"id": sid, "title": g[-1]["title"], "artist": g[-1]["artist"], "plays": len(g),
                        "day": f"{day:%b} {day.day}", "date": day.isoformat()}
    return out


_sha_cache = {}


def apk_info():
    try:
        st = os.stat(ARGS.apk)
    except (OSError, TypeError):
        return None
    key = (ARGS.apk, st.st_size, st.st_mtime_ns)
    if key not in _sha_cache:
        with open(ARGS.apk, "rb") as f:
            _sha_cache[key] = hashlib.sha256(f.read()).hexdigest()
    return _sha_cache[key], st.st_size


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "StandIn/1"

    def send(self, code, obj=None, data=None, ctype="application/json"):
        if data is None:
            data = json.dumps({} if obj is None else obj).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Cache-Control", "no-store")
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def err(self, code, error):
        self.send(code, {"error": error})

    def read_all(self):
        """Reads the whole request body (in chunks, so an oversized one is drained, not kept)."""
        n, kept = int(self.headers.get("Content-Length") or 0), bytearray()
        while n > 0 and (chunk := self.rfile.read(min(n, 1 << 16))):
            n -= len(chunk)
            kept += chunk if len(kept) <= MAX_BODY else b""
        return bytes(kept)

    def body(self):
        """Parsed JSON body ({} when empty), or None after answering 413/400 itself."""
        if len(self.raw) > MAX_BODY:
            return self.err(413, "too_large")
        try:
            v = json.loads(self.raw or b"null")
        except ValueError:
            return self.err(400, "bad_json")
        return {} if v is None else v

    def session_user(self):
        auth = self.headers.get("Authorization", "")
        tok = auth[7:].strip() if auth.startswith("Bearer ") else None
        email = STATE["sessions"].get(tok)
        if email is None:
            self.err(401, "unauthorized")
        return STATE["users"].get(email)

    do_GET = do_POST = do_HEAD = lambda self: self.route()

    def route(self):
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        url = urlsplit(self.path)
        self.q = {k: v[0] for k, v in parse_qs(url.query).items()}
        self.raw = self.read_all()  # always consumed, so every answer leaves the connection usable
        s = settings()
        with LOCK:
            if url.path == "/_stub/reset" and self.command == "POST":
                STATE.clear(); STATE.update(fresh_state())
                return self.send(200, {"ok": True})
            if url.path == "/_stub/state" and self.command == "GET":
                return self.send(200, {"users": STATE["users"], "sessions": STATE["sessions"], "first": STATE["first"],
                                       "imports": STATE["imports"],
                                       "listens": {e: list(d.values()) for e, d in STATE["listens"].items()}})
            if host == API and url.path.startswith("/v1/"):
                name = url.path[4:].replace("/", "_")  # auth_google, me, users, imports, listens, wrapped
                fail = s.get("fail_" + name)
                if fail:
                    return self.err(int(fail), "simulated_failure")
                fn = getattr(self, f"{self.command.lower()}_{name}", None)
                if fn:
                    return fn(s)
            elif host in (FEED, FILES):
                if host == FEED and url.path == "/rewind/updates.json":
                    return self.updates(s)
                if re.fullmatch(r"/rewind/rewind-[\w.\-]+\.apk", url.path) and self.command in ("GET", "HEAD"):
                    if s.get("fail_apk"):
                        return self.err(int(s["fail_apk"]), "simulated_failure")
                    if apk_info() is None:
                        return self.err(404, "no_apk")
                    with open(ARGS.apk, "rb") as f:
                        return self.send(200, data=f.read(), ctype="application/vnd.android.package-archive")
        self.err(404, "not_found")

    # --- api.service.example -------------------------------------------------------------
    def post_auth_google(self, s):
        b = self.body()
        if b is None:
            return
        p = parse_id_token(b.get("id_token")) if isinstance(b, dict) else None
        if p is None:
            return self.err(401, "invalid_token")
        if s.get("signin_update_required"):
            return self.err(426, "update_required")
        email = p["email"].strip()
        u = STATE["users"].setdefault(email, {"email": email})
        u.update(name=p.get("name") or "", picture=p.get("picture") or "", last_seen=now_ms(),
                 last_platform=b.get("platform") or "", version=b.get("version"))
        STATE["first"] = STATE["first"] or email
        tok = secrets.token_urlsafe(32)
        STATE["sessions"][tok] = email
        self.send(200, {"session": tok, "user": user_json(u, s), "group": group_json(email)})

    def get_me(self, s):
        u = self.session_user()
        if u is None:
            return
        u.update(last_seen=now_ms(), last_platform=self.q.get("platform", ""), version=self.q.get("version"),
                 downloads=self.q.get("downloads"))
        upd = {"required": bool(s.get("update_required")), "min_version": s.get("min_version", ""),
               "message": s.get("update_message", "")}
        self.send(200, {"user": user_json(u, s), "group": group_json(u["email"]), "update": upd})

    def get_users(self, s):
        u = self.session_user()
        if u is None:
            return
        if not user_json(u, s)["owner"]:
            return self.err(403, "forbidden")
        rows = sorted(STATE["users"].values(), key=lambda x: -x["last_seen"])
        self.send(200, {"users": [{k: x[k] for k in ("email", "name", "picture", "last_seen", "last_platform")} for x in rows]})

    def post_imports(self, s):
        u = self.session_user()
        b = u and self.body()
        if b is None:
            return
        types = {"source": str, "name": str, "tracks": int, "at": int, "platform": str}
        if not isinstance(b, dict) or any(not isinstance(b.get(k), t) or isinstance(b.get(k), bool) for k, t in types.items()):
            return self.err(400, "bad_import")
        STATE["imports"][u["email"]].append({k: b[k] for k in types})
        self.send(200, {"ok": True})

    def post_listens(self, s):
        u = self.session_user()
        b = u and self.body()
        if b is None:
            return
        plays = b.get("plays") if isinstance(b, dict) else None
        if not isinstance(plays, list) or len(plays) > 200:
            return self.err(400, "bad_plays")
        opt = {"title": str, "artist": str, "album": str, "src": str}
        for p in plays:
            if not (isinstance(p, dict) and isinstance(p.get("id"), str) and p["id"] and is_int(p.get("at")) and 0 <= p["at"] < 10**14
                    and is_num(p.get("secs")) and p["secs"] >= 0 and is_num(p.get("dur", 0))
                    and all(isinstance(p.get(k, ""), t) for k, t in opt.items())):
                return self.err(400, "bad_play")
        store = STATE["listens"][u["email"]]
        for p in plays:
            key = (p["id"], p["at"])
            old = store.get(key)
            rec = {"id": p["id"], "title": p.get("title", ""), "artist": p.get("artist", ""), "album": p.get("album", ""),
                   "secs": max(p["secs"], old["secs"] if old else 0), "dur": p.get("dur", 0), "at": p["at"],
                   "src": p.get("src", "other"), "platform": b.get("platform", "")}
            store[key] = rec
        self.send(200, {"ok": True, "stored": len(plays)})

    def get_wrapped(self, s):
        u = self.session_user()
        if u is None:
            return
        try:
            year = int(self.q["year"])
        except (KeyError, ValueError):
            return self.err(400, "bad_year")
        self.send(200, wrapped(list(STATE["listens"][u["email"]].values()), year))

    # --- update site ---------------------------------------------------------------------
    def updates(self, s):
        if s.get("fail_updates"):
            return self.err(int(s["fail_updates"]), "simulated_failure")
        sha, size = apk_info() or ("", 0)
        version = s.get("update_version") or "4.8.0"
        self.send(200, {"android": {
            "version": version, "code": s.get("update_code", 33),
            "url": s.get("update_url") or f"https://{FILES}/rewind/rewind-{version}.apk",
            "sha256": s.get("update_sha256") or sha, "size": size,
            "notes": s.get("update_notes") or f"Rewind {version}: fixes and improvements."}})

    def log_message(self, fmt, *args):
        sys.stderr.write(f"{self.log_date_time_string()} {self.headers.get('Host', '-') if hasattr(self, 'headers') else '-'} {fmt % args}\n")
        sys.stderr.flush()


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        print(f"connection from {client_address[0]}: {sys.exc_info()[1]!r}", file=sys.stderr, flush=True)


def main():
    global ARGS
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--cert", required=True)
    ap.add_argument("--key", required=True)
    ap.add_argument("--settings", default="api-settings.json")
    ap.add_argument("--apk")
    ARGS = ap.parse_args()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(ARGS.cert, ARGS.key)
    srv = Server(("0.0.0.0", ARGS.port), Handler)
    # Handshake lazily in the worker thread, so a bare TCP probe cannot stall accept().
    srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    print(f"stand-in API on :{ARGS.port} (settings {ARGS.settings}, apk {ARGS.apk})", file=sys.stderr, flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
