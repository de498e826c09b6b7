#!/usr/bin/env python3
"""Stand-in for the native music engine `encore_ffi`, doing the work over catalogue.json.

The small C library in stubs/encore exports the uniffi functions that the app's binding calls and
forwards each call to this process (python3 engine.py <dataDir> <cacheDir>) over stdin/stdout.
Search, home, playlists, likes, downloads, queue and player, imports and pairing work for real;
the library survives restarts in <dataDir>/state.json; the player gets short WAVs in <cacheDir>.
Wire, one '\n'-terminated line a message (strings are hex of UTF-8, '-' empty, '~' absent):
  in:  <id> invoke <fnHex> <argsJsonHex> | <id> media3_event <pid> <eventHex> <pos> <detailHex>
       <id> ui_mounted | <id> search <queryHex> <videosFlag>
  out: R <id> <resultHex> | E <id> <errorHex> | V <nameHex> <jsonHex> (event); logs go to stderr.
"""
import array, hashlib, json, math, os, random, re, struct, sys, time, traceback, urllib.parse, wave, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
AUDIO_EXT = ('.mp3', '.m4a', '.wav', '.ogg', '.flac')
SONG_KEYS = ('videoId', 'title', 'artists', 'artistId', 'album', 'albumId', 'thumbnail', 'duration',
             'isVideo', 'counterpart', 'local', 'path', 'is_episode', 'kind')
SPOTIFY_HOSTS = ('open.spotify.com', 'spotify.com', 'www.spotify.com')

class Fail(Exception):
    """An engine error; its text reaches the app as CoreException.Failed(message)."""

def fail(msg):
    raise Fail(msg)

def check(ok, msg):
    if not ok:
        raise Fail(msg)

def log(*a):
    print('[encore]', *a, file=sys.stderr, flush=True)

def hx(data):
    data = data.encode() if isinstance(data, str) else data
    return data.hex() if data else '-'

def unhex(field):
    return None if field == '~' else '' if field == '-' else bytes.fromhex(field).decode('utf-8')

def secs(d):
    """'3:25' / '1:02:03' / number -> seconds as float; None when unknown."""
    if isinstance(d, (int, float)):
        return float(d)
    try:
        n = 0
        for part in str(d).split(':'):
            n = n * 60 + int(part)
        return float(n)
    except (TypeError, ValueError):
        return None

def fmt(seconds):
    return f'{int(seconds) // 60}:{int(seconds) % 60:02d}'

def need(a, key):
    v = a.get(key)
    return fail('missing_arg:' + key) if v is None or v == '' else v

def norm(t):
    return re.sub(r'[^a-z0-9]+', ' ', (t or '').lower()).strip()

def base_title(t):
    return norm(re.sub(r'\(.*?\)|\[.*?\]', '', t or ''))

def safe_name(vid):
    return vid if re.fullmatch(r'[A-Za-z0-9_-]{1,64}', vid) else 'x' + hashlib.sha1(vid.encode()).hexdigest()[:20]

def write_wav(path, seconds, freq):
    """A real 16-bit PCM mono 8 kHz WAV: a sine tone with short fades."""
    rate, n = 8000, int(8000 * seconds)
    pcm = array.array('h', (int(12000 * min(1.0, i / 400, (n - i) / 400) * math.sin(2 * math.pi * freq * i / rate))
                            for i in range(n)))
    if sys.byteorder == 'big':
        pcm.byteswap()
    with wave.open(path + '.tmp', 'wb') as w:
        w.setnchannels(1), w.setsampwidth(2), w.setframerate(rate), w.writeframes(pcm.tobytes())
    os.replace(path + '.tmp', path)

def wav_seconds(path):
    try:
        with wave.open(path, 'rb') as w:
            return w.getnframes() / float(w.getframerate())
    except Exception:
        return None

def encode_songs(songs):
    """The uniffi Sequence<Song> layout: count, then each Song's nine fields."""
    def s(t):
        b = (t or '').encode()
        return struct.pack('>I', len(b)) + b

    def o(t):
        return b'\x00' if t is None else b'\x01' + s(str(t))
    return struct.pack('>i', len(songs)) + b''.join(
        s(x['videoId']) + s(x['title']) + s(x.get('artists', '')) + o(x.get('artistId')) + o(x.get('album'))
        + o(x.get('albumId')) + o(x.get('duration')) + o(x.get('thumbnail')) + s(json.dumps(x)) for x in songs)

def error_bytes(msg):
    b = msg.encode()
    return struct.pack('>iI', 1, len(b)) + b


class Engine:
    def __init__(self, data_dir, cache_dir, wire):
        self.data, self.cache, self.wire = data_dir, cache_dir, wire
        with open(os.path.join(HERE, 'catalogue.json'), encoding='utf-8') as f:
            self.cat = cat = json.load(f)
        cfg = cat.get('settings', {})
        self.page, self.picks, self.radio = cfg.get('pageSize', 10), cfg.get('quickPicks', 12), cfg.get('radioSize', 15)
        self.index = {s['videoId']: s for s in cat['songs']}
        self.shows = {p['id']: p for p in cat.get('podcasts', [])}
        for show in self.shows.values():  # episodes play like songs
            for e in show['episodes']:
                self.index[e['id']] = {'videoId': e['id'], 'title': e['title'], 'artists': show['title'], 'is_episode': True,
                                       'thumbnail': e.get('thumbnail') or show.get('thumbnail'), 'duration': e.get('duration')}
        self.albums = {a['id']: a for a in cat.get('albums', [])}
        self.curated = {p['id']: p for p in cat.get('playlists', [])}
        self.labels = {i['params']: i['title'] for g in cat.get('moods', []) for i in g['items']}
        self.ext = {p['id']: p for p in cat.get('external', {}).get('playlists', [])}
        self.profiles = {p['name']: p for p in cat.get('external', {}).get('profiles', [])}
        self.st = {'likes': [], 'playlists': {}, 'downloads': {}, 'collections': {}, 'local': {}, 'history': [],
                   'sources': {}, 'peers': [], 'account': None, 'version': cfg.get('version', 'stable'),
                   'lastSync': None, 'nextId': 1}
        self.state_file = os.path.join(data_dir, 'state.json')
        try:
            with open(self.state_file, encoding='utf-8') as f:
                self.st.update(json.load(f))
        except FileNotFoundError:
            pass
        except Exception as e:
            log('state.json unreadable, starting fresh:', e)
        self.saved = json.dumps(self.st, sort_keys=True)
        # The player lives in memory only: queue, current index, generation of the last load.
        self.queue, self.cur, self.gen, self.source = [], -1, 0, None
        self.playing = self.loading = False
        self.pos = self.dur = 0.0
        self.imp, self.read_lists, self.streams = None, [], {}
        self.pair = dict(cat.get('pairing', {}), attempts=3)

    # ---------- plumbing ----------
    def send(self, line):
        self.wire.write(line + '\n')
        self.wire.flush()

    def emit(self, name, obj):
        self.send(f'V {hx(name)} {hx(json.dumps(obj))}')

    def save(self):
        text = json.dumps(self.st, sort_keys=True)
        if text != self.saved:
            with open(self.state_file + '.tmp', 'w', encoding='utf-8') as f:
                f.write(text)
            os.replace(self.state_file + '.tmp', self.state_file)
            self.saved = text

    def failing(self):
        """Commands that a test asked to fail: a JSON list in the file that $ENCORE_STUB_FAIL names."""
        try:
            with open(os.environ.get('ENCORE_STUB_FAIL', ''), encoding='utf-8') as f:
                return json.load(f)
        except FileNotFoundError:
            return []

    def call(self, method, args):
        if method == 'invoke':
            fn, raw = unhex(args[0]) or '', unhex(args[1]) if len(args) > 1 else ''
            a = json.loads(raw) if raw else {}
            check(isinstance(a, dict), 'bad_args')
            handler = getattr(self, 'c_' + fn, None) if re.fullmatch(r'[a-z0-9_]+', fn) else None
            check(fn not in self.failing(), 'stand_in_failure:' + fn)
            return json.dumps((handler or fail('unknown_command:' + fn))(a))
        if method == 'media3_event':
            self.media3(int(args[0]), unhex(args[1]) or '', float(args[2]), unhex(args[3]) if len(args) > 3 else '')
            return b''
        if method == 'ui_mounted':
            if self.cur >= 0:
                self.push()
            return b''
        if method == 'search':
            return encode_songs(self.find(unhex(args[0]) or '', len(args) > 1 and args[1].lower() in ('1', 'true', 't')))
        raise Fail('unknown_method:' + method)

    # ---------- songs ----------
    def pub(self, s):
        """The song JSON the app's parseSong reads (videoId/video_id, title, artists, ...)."""
        o = {k: s[k] for k in SONG_KEYS if s.get(k) is not None}
        o['video_id'] = o['videoId']
        o.setdefault('artists', '')
        o.setdefault('isVideo', False)
        return o

    def tracks(self, videos=False):
        return [s for s in self.cat['songs'] if bool(s.get('isVideo')) == videos]

    def stored(self):
        yield from self.st['likes']
        for p in self.st['playlists'].values():
            yield from p['songs']
        yield from (d['song'] for d in self.st['downloads'].values())

    def lookup(self, vid):
        s = self.index.get(vid) or self.st['local'].get(vid)
        return s or next((x for x in self.stored() if x['videoId'] == vid), None)

    def song_of(self, x):
        """A song given as JSON object, id or title -> public song JSON (catalogue data wins)."""
        if isinstance(x, dict):
            vid = x.get('videoId') or x.get('video_id') or fail('bad_song')
            known = self.lookup(vid)
            if known:
                return self.pub(known)
            return self.pub(dict(x, videoId=vid)) if x.get('title') else fail('unknown_song:' + vid)
        if isinstance(x, str) and x:
            s = self.lookup(x) or next((s for s in self.cat['songs'] + list(self.st['local'].values())
                                        if s['title'].lower() == x.lower()), None)
            return self.pub(s) if s else fail('unknown_song:' + x)
        raise Fail('bad_song')

    def songs_arg(self, a, key='songs'):
        v = need(a, key)
        return [self.song_of(x) for x in v] if isinstance(v, list) else fail('bad_arg:' + key)

    def ranked(self, pool, score):
        """Highest score first; ties broken by a stable hash so lists do not jump between calls."""
        return sorted(pool, key=lambda s: (-score(s), zlib.crc32(s['videoId'].encode())))

    def find(self, query, videos):
        toks, q = norm(query).split(), norm(query)
        # A video search finds videos first, then the songs (as the service's video results hold both).
        pool = self.tracks(True) + self.tracks() if videos else self.tracks() + list(self.st['local'].values())
        # A song is found by its title, artists, album, and its genre and moods as the catalogue labels them.
        tags = lambda s: [('genre', s.get('genre'))] + [('mood', m) for m in s.get('moods', [])]
        text = lambda s: ' '.join([s['title'], s.get('artists') or '', s.get('album') or '']
                                  + [self.labels.get(f'{k}:{v}', v) for k, v in tags(s) if v])
        hits = [s for s in pool if toks and all(t in norm(text(s)) for t in toks)]
        hits.sort(key=lambda s: (not norm(s['title']).startswith(q), not norm(s.get('artists')).startswith(q)))
        return [self.pub(s) for s in hits]

    # ---------- browse ----------
    def quick_picks(self):
        seeds = [self.index.get(s['videoId'], s) for s in self.st['likes']] \
            + [s for s in map(self.lookup, self.st['history'][-20:]) if s]
        arts, gens, recent = {s.get('artists') for s in seeds}, {s.get('genre') for s in seeds}, set(self.st['history'][-5:])
        return [self.pub(s) for s in self.ranked(self.tracks(), lambda s: 3 * (s['artists'] in arts)
                                                 + (s['genre'] in gens) - 2 * (s['videoId'] in recent))[:self.picks]]

    def mixes(self):
        """One mix a genre, genres the user liked most first: {mixId: (label, songs)}."""
        liked = [self.index.get(s['videoId'], {}).get('genre') for s in self.st['likes']]
        genres = sorted({s['genre'] for s in self.tracks()}, key=lambda g: (-liked.count(g), g))
        return {'MIX_' + g: (self.labels.get('genre:' + g, g.title()), [s for s in self.tracks() if s['genre'] == g])
                for g in genres}

    def c_get_home(self, a):
        chips = [{'title': t, 'params': p} for p, t in self.labels.items()]
        params = a.get('params')
        if params:  # a chip: "mood:<x>" or "genre:<x>" filters the sections
            key, _, val = params.partition(':')
            title = self.labels.get(params) or fail('bad_params:' + params)
            fits = (lambda s: val in s['moods']) if key == 'mood' else (lambda s: s['genre'] == val)
            hits = [s for s in self.tracks() if fits(s)]
            sections, groups = [{'title': title, 'items': hits}], {}
            for s in hits:
                for g in ([s['genre']] if key == 'mood' else s['moods']):
                    groups.setdefault(g, []).append(s)
            other = 'genre:' if key == 'mood' else 'mood:'
            sections += [{'title': f'{title} · {self.labels.get(other + g, g)}', 'items': items}
                         for g, items in groups.items() if len(items) > 1]
            sections.append({'title': f'{title} videos', 'items': [s for s in self.tracks(True) if fits(s)]})
        else:
            recent = list(dict.fromkeys(reversed(self.st['history'])))[:10]
            sections = [{'title': 'Listen again', 'items': [s for s in map(self.lookup, recent) if s]},
                        {'title': 'From your likes', 'items': self.st['likes'][:10]}]
            sections += [{'title': label, 'items': items} for label, items in self.mixes().values()]
            sections.append({'title': 'Music videos', 'items': self.tracks(True)})
        return {'chips': chips, 'sections': [{'title': s['title'], 'items': [self.pub(x) for x in s['items']]}
                                             for s in sections if s['items']]}

    def c_get_moods(self, a): return self.cat.get('moods', [])
    def c_sona_quick_picks(self, a): return self.quick_picks()

    def c_sona_mixes(self, a):
        # LoadHomeDataJob parses each mix with parseSong (needs videoId + title), so a mix carries its
        # first song's id too; kind/id/mixId name the mix, which get_playlist and play_playlist expand.
        out = []
        for mix_id, (label, items) in self.mixes().items():
            artists = ', '.join(dict.fromkeys(s['artists'] for s in items))
            out.append({'kind': 'playlist', 'id': mix_id, 'mixId': mix_id, 'videoId': items[0]['videoId'],
                        'video_id': items[0]['videoId'], 'title': label + ' Mix', 'artists': artists, 'subtitle': artists,
                        'thumbnail': items[0].get('thumbnail'), 'count': len(items), 'isVideo': False})
        return out

    def c_search_page(self, a):
        songs = self.find(str(need(a, 'query')), a.get('filter') == 'videos')
        start = int(a.get('continuation') or 0)
        return {'songs': songs[start:start + 20], 'continuation': str(start + 20) if start + 20 < len(songs) else None}

    def c_search_suggestions(self, a):
        q = norm(str(need(a, 'query')))
        texts = [s['title'] for s in self.cat['songs']] + [x['name'] for x in self.cat.get('artists', [])] \
            + [x['title'] for x in self.albums.values()]
        texts = sorted((t for t in dict.fromkeys(texts) if q and q in norm(t)), key=lambda t: not norm(t).startswith(q))
        items = [{'kind': 'artist', 'id': x['id'], 'title': x['name'], 'subtitle': 'Artist', 'thumbnail': None}
                 for x in self.cat.get('artists', []) if q in norm(x['name'])]
        items += [{'kind': 'album', 'id': x['id'], 'title': x['title'], 'subtitle': f"Album · {x['artist']}",
                   'thumbnail': x.get('thumbnail'), 'artistRuns': [{'text': x['artist']}]}
                  for x in self.albums.values() if q in norm(x['title'] + ' ' + x['artist'])]
        items += [{'kind': 'podcast', 'id': x['id'], 'title': x['title'], 'subtitle': f"Podcast · {x['author']}",
                   'thumbnail': x.get('thumbnail')} for x in self.shows.values() if q in norm(x['title'] + ' ' + x['author'])]
        items += [dict(s, kind='song', id=s['videoId'], subtitle=s['artists'], artistRuns=[{'text': s['artists']}])
                  for s in self.find(a['query'], False)]
        return {'queries': [{'text': t.lower()} for t in texts[:6]], 'items': items[:4]}

    def collection(self, cid):
        """(title, description, artist, thumbnail, songs) of any playlist-like id."""
        cid = cid[2:] if cid.startswith('VL') and len(cid) > 2 else cid
        if cid == 'LM':
            return 'Liked songs', 'Songs you liked.', 'You', None, self.st['likes']
        if cid in self.st['playlists']:
            p = self.st['playlists'][cid]
            return p['name'], p.get('description', ''), 'You', self.thumb(p['songs']), p['songs']
        p = self.curated.get(cid) or self.albums.get(cid)
        if p:
            return (p['title'], p.get('description', ''), p.get('author') or p.get('artist', ''), p.get('thumbnail'),
                    [self.index[i] for i in p['songs']])
        label, items = self.mixes().get(cid) or fail('unknown_playlist:' + cid)
        return label + ' Mix', 'A mix made from the catalogue.', 'Rewind', self.thumb(items), items

    def thumb(self, songs): return next((s.get('thumbnail') for s in songs if s.get('thumbnail')), None)

    def page_of(self, cid, offset):
        title, desc, artist, thumb, songs = self.collection(cid)
        end = offset + self.page
        return {'id': cid, 'title': title, 'description': desc, 'artist': artist, 'thumbnail': thumb, 'count': len(songs),
                'items': [self.pub(s) for s in songs[offset:end]], 'continuation': f'{cid}|{end}' if end < len(songs) else None}

    def c_get_playlist(self, a): return self.page_of(need(a, 'id'), 0)
    c_get_youtube_playlist = c_get_album = c_get_playlist

    def c_get_playlist_more(self, a):
        cid, _, off = need(a, 'token').rpartition('|')
        p = self.page_of(cid, int(off)) if cid and off.isdigit() else fail('bad_token')
        return {'items': p['items'], 'continuation': p['continuation']}

    def c_podcast_show(self, a):
        show = self.shows.get(need(a, 'id')) or fail('unknown_show:' + a['id'])
        return {'show': {'id': show['id'], 'title': show['title'], 'author': show['author'], 'thumbnail': show.get('thumbnail')},
                'episodes': [{'id': e['id'], 'title': e['title'], 'showTitle': show['title'], 'duration': e.get('duration'),
                              'thumbnail': e.get('thumbnail') or show.get('thumbnail')} for e in show['episodes']]}

    def c_get_lyrics(self, a):
        lines = self.cat.get('lyrics', {}).get(need(a, 'videoId'))
        return {'synced': True, 'lines': [{'ms': ms, 'text': t} for ms, t in lines]} if lines else None

    # ---------- library ----------
    def c_lib_liked_ids(self, a): return [s['videoId'] for s in self.st['likes']]
    def c_lib_liked_songs(self, a): return [{'song': s} for s in self.st['likes']]

    def c_lib_like(self, a):
        # MusicActionCoroutine sends "songs" as a list of ids; song objects and titles work too.
        songs, have = self.songs_arg(a), set(self.c_lib_liked_ids(a))
        self.st['likes'] = [s for s in reversed(songs) if s['videoId'] not in have] + self.st['likes']
        return {'liked': [s['videoId'] for s in songs]}

    def c_lib_unlike(self, a):
        ids, before = set(need(a, 'videoIds')), len(self.st['likes'])
        self.st['likes'] = [s for s in self.st['likes'] if s['videoId'] not in ids]
        return {'removed': before - len(self.st['likes'])}

    def c_lib_playlists(self, a):
        return [{'id': pid, 'name': p['name'], 'description': p.get('description', ''), 'count': len(p['songs']),
                 'thumbnail': self.thumb(p['songs']), 'source': self.st['sources'].get(pid)}
                for pid, p in self.st['playlists'].items()]

    def new_playlist(self, name, description=''):
        pid = f"LPlib{self.st['nextId']:06d}"
        self.st['nextId'] += 1
        self.st['playlists'][pid] = {'name': name, 'description': description, 'songs': [], 'created': time.time()}
        return pid

    def lib_playlist(self, pid):
        check(pid not in (None, ''), 'missing_arg:id')
        return pid, self.st['playlists'].get(pid) or fail('unknown_playlist:' + pid)

    def add_songs(self, p, songs, dups=False):
        have, added = {s['videoId'] for s in p['songs']}, 0
        for s in songs:
            if dups or s['videoId'] not in have:
                p['songs'].append(s)
                have.add(s['videoId'])
                added += 1
        return added

    def c_lib_playlist_create(self, a):
        name = str(need(a, 'name')).strip() or fail('missing_arg:name')
        return {'id': self.new_playlist(name, a.get('description') or '')}

    def c_lib_playlist_add(self, a):
        pid, p = self.lib_playlist(a.get('id'))
        songs = self.songs_arg(a)  # PlaylistCreator sends bare ids, the importer song objects
        added = self.add_songs(p, songs, bool(a.get('allowDuplicates')))
        return {'added': added, 'skipped': len(songs) - added, 'count': len(p['songs'])}

    def c_lib_playlist_remove_videos(self, a):
        pid, p = self.lib_playlist(a.get('id'))
        ids, before = set(need(a, 'videoIds')), len(p['songs'])
        p['songs'] = [s for s in p['songs'] if s['videoId'] not in ids]
        return {'removed': before - len(p['songs']), 'count': len(p['songs'])}

    def c_lib_playlist_delete(self, a):
        pid, _ = self.lib_playlist(a.get('id'))
        del self.st['playlists'][pid]
        self.st['sources'].pop(pid, None)
        return {'deleted': pid}

    def c_get_local_library(self, a): return {'songs': [self.pub(s) for s in self.st['local'].values()]}

    def c_add_local_folder(self, a):
        root = os.path.abspath(need(a, 'path'))
        check(os.path.isdir(root), 'not_found:' + root)
        found = {}
        for d, dirs, files in os.walk(root):
            dirs.sort()
            for f in sorted(x for x in files if x.lower().endswith(AUDIO_EXT)):
                path, stem = os.path.join(d, f), os.path.splitext(f)[0]
                artist, _, title = stem.rpartition(' - ')  # "Artist - Title.mp3" names both
                length = wav_seconds(path) if f.lower().endswith('.wav') else None
                found['LOCAL:' + path] = {'videoId': 'LOCAL:' + path, 'title': title.strip() or stem, 'artists': artist.strip(),
                                          'album': os.path.basename(d), 'duration': fmt(length) if length else None,
                                          'local': True, 'path': path, 'isVideo': False}
        # Files that were under this folder and are gone now drop out of the library.
        self.st['local'] = {k: v for k, v in self.st['local'].items() if k in found or not v['path'].startswith(root + os.sep)}
        self.st['local'].update(found)
        return dict(self.c_get_local_library(a), found=len(found))

    # ---------- downloads ----------
    def c_downloads_songs(self, a): return [d['song'] for d in self.st['downloads'].values()]

    def c_downloads_snapshot(self, a):
        return {'done': list(self.st['downloads']), 'collections': list(self.st['collections'].values())}

    def c_downloads_add(self, a):
        songs, coll = self.songs_arg(a), a.get('collection') or {}
        if coll.get('id'):
            self.st['collections'][coll['id']] = {k: coll.get(k) for k in ('id', 'kind', 'title', 'subtitle', 'thumbnail')}
        folder = os.path.join(self.data, 'downloads')
        os.makedirs(folder, exist_ok=True)
        for s in songs:
            vid = s['videoId']
            if vid not in self.st['downloads']:
                self.emit('download', {'videoId': vid, 'progress': 0.0})
                f = s['path'] if s.get('local') else self.tone(s, folder)
                self.st['downloads'][vid] = {'song': s, 'file': f, 'collection': coll.get('id'), 'at': time.time()}
            self.emit('download', {'videoId': vid, 'progress': 1.0})
        return {'done': [s['videoId'] for s in songs]}

    def drop_file(self, d):
        if d['file'].startswith(os.path.join(self.data, 'downloads')) and os.path.exists(d['file']):
            os.remove(d['file'])

    def c_downloads_remove_song(self, a):
        vid = need(a, 'videoId')
        self.drop_file(self.st['downloads'].pop(vid, None) or fail('not_downloaded:' + vid))
        return {'removed': vid}

    # ---------- player ----------
    def tone(self, s, folder, suffix=''):
        """A short WAV whose pitch depends on the song: min(song length, 30 s)."""
        path = os.path.join(folder, safe_name(s['videoId']) + suffix + '.wav')
        if not os.path.exists(path):
            write_wav(path, max(1.0, min(secs(s.get('duration')) or 30.0, 30.0)), 220 + zlib.crc32(s['videoId'].encode()) % 660)
        return path

    def audio(self, s):
        d = self.st['downloads'].get(s['videoId'])
        if d and os.path.exists(d['file']):
            return d['file']
        if s.get('local') or s['videoId'].startswith('LOCAL:'):
            path = s.get('path') or s['videoId'][len('LOCAL:'):]
            return path if os.path.exists(path) else fail('missing_file:' + path)
        return self.tone(s, self.cache)

    def now(self): return self.queue[self.cur] if 0 <= self.cur < len(self.queue) else None

    def push(self):
        self.emit('state', {'now': self.now(), 'playing': self.playing, 'loading': self.loading,
                            'position': self.pos, 'duration': self.dur})

    def load(self, i, position=None):
        s = self.queue[i]
        url = self.audio(s)
        self.cur, self.gen = i, self.gen + 1
        self.pos, self.dur = float(position or 0.0), secs(s.get('duration')) or wav_seconds(url) or 0.0
        self.playing = self.loading = True
        self.emit('player', {'type': 'load', 'url': url, 'headers': {}, 'generation': self.gen, 'live': False,
                             'position': position, 'volume': 1.0, 'speed': 1.0, 'paused': False})
        self.st['history'] = (self.st['history'] + [s['videoId']])[-200:]
        self.push()
        return {'now': s, 'currentIndex': i, 'generation': self.gen}

    def start_queue(self, songs, start, source):
        check(songs, 'empty_queue')
        check(0 <= start < len(songs), f'bad_index:{start}')
        self.audio(songs[start])  # fail before the old queue is replaced
        self.queue, self.source = songs, source
        return self.load(start)

    def c_play_playlist(self, a):
        items, songs = need(a, 'items'), []
        for x in items if isinstance(items, list) else fail('bad_arg:items'):
            mix = isinstance(x, dict) and x.get('mixId')
            songs += [self.pub(s) for s in self.collection(mix)[4]] if mix else [self.song_of(x)]
        start = int(a.get('start') or 0)
        if a.get('shuffle') and 0 <= start < len(songs):  # the chosen song first, the rest shuffled
            first = songs.pop(start)
            random.shuffle(songs)
            songs, start = [first] + songs, 0
        return self.start_queue(songs, start, {'id': a.get('sourceId'), 'name': a.get('sourceName')})

    def c_play_index(self, a):
        i = int(need(a, 'index'))
        return self.load(i, a.get('position')) if 0 <= i < len(self.queue) else fail(f'bad_index:{i}')

    def c_start_radio(self, a):
        # AccountScreens.startSongRadio sends {kind:"song", id, name}; {videoId} or {song} work too.
        seed = a.get('song') or a.get('videoId') or a.get('video_id') or a.get('id') or fail('missing_arg:id')
        check(a.get('kind') in (None, 'song', 'video', 'episode'), 'bad_arg:kind')
        song = self.song_of(seed)
        base = self.index.get(song['videoId'], song)
        moods = set(base.get('moods', []))
        rest = self.ranked([s for s in self.tracks() if s['videoId'] != song['videoId']],
                           lambda s: 4 * (s['artists'] == base.get('artists')) + 2 * (s['genre'] == base.get('genre'))
                           + len(moods & set(s['moods'])))[:self.radio - 1]
        return self.start_queue([song] + [self.pub(s) for s in rest], 0,
                                {'id': 'radio:' + song['videoId'], 'name': song['title'] + ' radio'})

    def c_toggle_pause(self, a):
        if self.cur < 0:
            return None
        self.playing = not self.playing
        self.emit('player', {'type': 'play' if self.playing else 'pause'})
        self.push()
        return {'playing': self.playing}

    def c_next_track(self, a): return self.load(self.cur + 1) if self.cur + 1 < len(self.queue) else None

    def c_prev_track(self, a):
        if self.cur < 0:
            return None
        return self.c_seek({'position': 0.0}) if self.pos > 3.0 or self.cur == 0 else self.load(self.cur - 1)

    def c_seek(self, a):
        pos = float(need(a, 'position'))
        check(self.cur >= 0, 'nothing_playing')
        self.pos = max(0.0, min(pos, self.dur or pos))
        self.emit('player', {'type': 'seek', 'position': self.pos})
        self.push()
        return {'position': self.pos}

    def c_get_queue(self, a): return {'items': self.queue, 'currentIndex': max(self.cur, 0), 'source': self.source}

    def c_get_playback(self, a):
        return {'now': self.now(), 'position': self.pos, 'duration': self.dur, 'playing': self.playing,
                'loading': self.loading, 'generation': self.gen}

    def c_video_stream(self, a):
        s = self.song_of(need(a, 'videoId'))
        self.streams[s['videoId']] = self.tone(s, self.cache, f"-video-{int(a.get('maxHeight') or 720)}p")
        return self.streams[s['videoId']]

    def c_forget_video_stream(self, a):
        path = self.streams.pop(need(a, 'videoId'), None)
        if path and os.path.exists(path):
            os.remove(path)
        return {'forgotten': path is not None}

    def media3(self, pid, event, value, detail):
        """Reports from the app's ExoPlayer; those for an older load (generation) are stale."""
        if pid != self.gen or self.cur < 0:
            return
        value = value if math.isfinite(value) else 0.0
        if event in ('playing', 'paused'):
            self.playing = value >= 0.5 if event == 'playing' else value < 0.5
            self.loading = self.loading and not self.playing and event == 'playing'
        elif event == 'position':
            self.pos = max(0.0, value)
            return
        elif event == 'duration':
            self.dur = value if value > 0 else self.dur
        elif event == 'looped':
            self.pos = 0.0
            return
        elif event == 'ended':
            if self.cur + 1 < len(self.queue):
                self.load(self.cur + 1)
                return
            self.playing, self.pos = False, self.dur
        elif event == 'failed':
            self.playing = self.loading = False
            self.emit('error', {'message': detail or 'Playback failed'})
        else:
            log('ignored media3 event', event)
            return
        self.push()

    # ---------- import ----------
    def ext_url(self, pid): return 'https://open.spotify.com/playlist/' + pid

    def c_import_read(self, a):
        u = urllib.parse.urlparse(str(need(a, 'link')).strip())
        check(u.scheme in ('http', 'https') and u.hostname in SPOTIFY_HOSTS, 'not_spotify')
        kind, name = ([p for p in u.path.split('/') if p and not p.startswith('intl-')] + ['', ''])[:2]
        out = {}
        if kind == 'playlist':
            pl = self.ext.get(name) or fail('not_found')
            lists = [pl] if not pl.get('private') else fail('private')
        elif kind == 'user':
            prof = self.profiles.get(name) or fail('not_found')
            check(not prof.get('private'), 'private')
            lists = [self.ext[i] for i in prof['playlists'] if i in self.ext and not self.ext[i].get('private')]
            out['profile'] = {'name': prof['name'], 'total': prof.get('total', len(lists))}
        else:
            raise Fail('unsupported_link')
        self.read_lists = lists
        out['lists'] = [{'id': p['id'], 'name': p['name'], 'url': self.ext_url(p['id']), 'tracks': len(p['tracks'])}
                        for p in lists]
        return out

    def match(self, t):
        """matched: same title and artist; check: same title by another artist, or another version."""
        title, artist = norm(t['title']), norm(t.get('artist'))
        same = [s for s in self.tracks() if norm(s['title']) == title]
        hit = next((s for s in same if norm(s['artists']) == artist), None)
        if hit or same:
            return ('matched', hit) if hit else ('check', same[0])
        hit = next((s for s in self.tracks() if base_title(s['title']) == base_title(t['title'])
                    and norm(s['artists']) == artist), None)
        return ('check', hit) if hit else ('missing', None)

    def start_job(self, kind, lists, target=None):
        check(not self.imp or self.imp['phase'] in ('done', 'failed', 'cancelled'), 'busy')
        jobs = [{'name': p['name'], 'url': self.ext_url(p['id']), 'results': [self.match(t) for t in p['tracks']]} for p in lists]
        self.imp = {'kind': kind, 'target': target, 'lists': jobs, 'phase': 'matching', 'done': 0, 'matched': 0,
                    'check': 0, 'total': sum(len(j['results']) for j in jobs), 'playlists': [], 'message': 'Matching songs…'}
        return {'total': self.imp['total']}

    def c_import_start(self, a):
        picks = need(a, 'lists')
        check(self.read_lists, 'nothing_read')
        check(all(isinstance(i, int) and 0 <= i < len(self.read_lists) for i in picks), 'bad_index')
        return self.start_job('import', [self.read_lists[i] for i in picks])

    def status(self):
        return {k: self.imp[k] for k in ('phase', 'done', 'total', 'matched', 'check', 'message', 'playlists')}

    def c_import_status(self, a):
        """Each poll matches three more songs; then review (when some need a check) or done."""
        j = self.imp
        if j is None:
            return {'phase': 'idle', 'done': 0, 'total': 0, 'matched': 0, 'check': 0, 'message': 'No import running.'}
        if j['phase'] == 'matching':
            j['done'] = min(j['total'], j['done'] + 3)
            seen = [r[0] for jl in j['lists'] for r in jl['results']][:j['done']]
            j['matched'], j['check'] = seen.count('matched'), seen.count('check')
            j['message'] = f"Matching songs: {j['done']} of {j['total']}…"
            if j['done'] >= j['total']:
                if j['matched'] + j['check'] == 0:
                    j['phase'], j['message'] = 'failed', 'None of those songs are in the catalogue.'
                elif j['check'] and j['kind'] == 'import':
                    j['phase'], j['message'] = 'review', f"{j['check']} songs need a check."
                else:
                    self.finish_job()
        return self.status()

    def finish_job(self, local=True):
        j = self.imp
        for jl in j['lists']:
            songs = [self.pub(s) for _, s in jl['results'] if s is not None]
            if j['kind'] == 'update':
                pid = j['target']
                added = self.add_songs(self.st['playlists'][pid], songs)
                j['message'] = f"Updated “{self.st['playlists'][pid]['name']}”: {added} new songs."
            else:
                pid = self.new_playlist(jl['name'], 'Imported from ' + jl['url'])
                self.add_songs(self.st['playlists'][pid], songs)
                self.st['sources'][pid] = jl['url']
                j['message'] = f"Imported {j['matched'] + j['check']} of {j['total']} songs."
            j['playlists'].append(pid)
        j['phase'], j['local'] = 'done', local

    def c_import_create(self, a):
        check(self.imp and self.imp['phase'] == 'review', 'no_review')
        self.finish_job(bool((a.get('options') or {}).get('local', True)))
        return self.status()

    def c_import_source(self, a): return self.st['sources'].get(self.lib_playlist(a.get('playlistId'))[0])

    def c_import_update(self, a):
        pid, _ = self.lib_playlist(a.get('playlistId'))
        src = self.st['sources'].get(pid) or fail('no_source')
        pl = self.ext.get(src.rstrip('/').rsplit('/', 1)[-1]) or fail('not_found')
        return self.start_job('update', [pl], pid) if not pl.get('private') else fail('private')

    # ---------- sync and account ----------
    def c_sync_status(self, a):
        return {'peers': [{'name': p['name'], 'platform': p['platform']} for p in self.st['peers']],
                'account': self.st['account'] is not None, 'lastSync': self.st['lastSync'], 'version': self.st['version']}

    def c_sync_join(self, a):
        """Pair with the Mac: a blank host means 'found on the network'; 3 tries at the code."""
        p, host = self.pair, a.get('host')
        check(host in (None, '', p.get('host'), 'localhost'), 'closed')
        check(p.get('offered'), 'no_pairing')
        check(p['attempts'] > 0, 'expired')
        if str(a.get('code') or '').strip() != p['code']:
            p['attempts'] -= 1
            raise Fail(f"wrong_code:{p['attempts']}")
        peer = {'name': p['name'], 'platform': p['platform'], 'host': host or p['host'], 'port': a.get('port')}
        self.st['peers'] = [x for x in self.st['peers'] if x['name'] != peer['name']] + [peer]
        p['offered'] = False  # the code is used up; the Mac offers a new one after an unpair
        return {'peer': {'name': peer['name'], 'platform': peer['platform']}}

    def c_sync_join_account(self, a):
        self.st['account'] = {'pairId': need(a, 'pairId'), 'key': need(a, 'key')}
        return {'joined': True}

    def c_sync_now(self, a):
        """Merges the paired Mac's likes and playlists (catalogue pairing.library) into this library."""
        check(self.st['peers'] or self.st['account'], 'not_paired')
        likes, playlists, mac = len(self.st['likes']), 0, self.pair.get('library', {}) if self.st['peers'] else {}
        self.st['likes'] = [self.pub(self.index[i]) for i in mac.get('likes', [])
                            if i in self.index and i not in self.c_lib_liked_ids(a)] + self.st['likes']
        for mp in mac.get('playlists', []):
            pid = next((k for k, v in self.st['playlists'].items() if v['name'] == mp['name']), None)
            if pid is None:
                pid, playlists = self.new_playlist(mp['name'], 'Synced from ' + self.pair['name']), playlists + 1
            self.add_songs(self.st['playlists'][pid], [self.pub(self.index[i]) for i in mp['songs'] if i in self.index])
        self.st['lastSync'] = time.time()
        return {'likesAdded': len(self.st['likes']) - likes, 'playlistsAdded': playlists, 'peers': len(self.st['peers'])}

    def c_sync_unpair(self, a):
        removed, self.st['peers'] = len(self.st['peers']), []
        self.pair.update(offered=True, attempts=3)
        return {'removed': removed}

    def c_sync_leave_account(self, a): self.st['account'] = None
    def c_sign_out(self, a): self.st.update(account=None, peers=[])
    def c_forget_accounts(self, a): self.st.update(account=None, peers=[], sources={})
    c_reset_account = c_forget_accounts

    def c_reset_start(self, a):
        if a.get('resetApp'):  # wipe the library and stop the player
            for d in self.st['downloads'].values():
                self.drop_file(d)
            self.st.update(likes=[], playlists={}, downloads={}, collections={}, local={}, history=[], sources={})
            if self.cur >= 0:
                self.emit('player', {'type': 'stop'})
            self.queue, self.cur, self.playing, self.loading, self.pos, self.dur = [], -1, False, False, 0.0, 0.0
            self.push()
        return {'reset': bool(a.get('resetApp'))}

    def c_switch_version(self, a):
        self.st['version'] = 'beta' if self.st['version'] == 'stable' else 'stable'
        return {'version': self.st['version']}


def main():
    if len(sys.argv) < 3:
        print('usage: engine.py <dataDir> <cacheDir>', file=sys.stderr)
        return 2
    wire, sys.stdout = sys.stdout, sys.stderr  # nothing but protocol lines may reach the real stdout
    eng = Engine(sys.argv[1], sys.argv[2], wire)
    log('ready', sys.argv[1], sys.argv[2])
    for raw in sys.stdin.buffer:
        parts = raw.decode('utf-8', 'replace').rstrip('\r\n').split(' ')
        if not parts[0]:
            continue
        try:
            rid = int(parts[0])
        except ValueError:
            log('bad request line:', ' '.join(parts)[:200])
            continue
        try:
            eng.send(f"R {rid} {hx(eng.call(parts[1] if len(parts) > 1 else '', parts[2:]))}")
        except Fail as e:
            eng.send(f'E {rid} {hx(error_bytes(str(e)))}')
        except (IndexError, ValueError, TypeError, AttributeError) as e:  # malformed fields or args
            log(traceback.format_exc())
            eng.send(f'E {rid} {hx(error_bytes(f"bad_request:{e}"))}')
        except Exception as e:
            log(traceback.format_exc())
            eng.send(f'E {rid} {hx(error_bytes(f"internal:{e}"))}')
        try:
            eng.save()
        except OSError as e:
            log('could not save state:', e)
    return 0


if __name__ == '__main__':
    sys.exit(main())
