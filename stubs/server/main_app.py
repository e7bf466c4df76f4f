# Stand-in for the main app's own servers. Data in data/main_app/ (read again on every
# request, so an edit takes effect at once):
#   manifest.json  the manifest (POST at manifest_url, GET /GetManifest); the list md5s are filled in
#                  from the lists as served. "signature" is "" by default: no build matches it.
#   accounts.json  account status per device id (1 active, 0 not, -1 or less the social wall), the
#                  ad_block_status answered to every POST (1 for a device whose synced packages hold a
#                  known ad blocker), the download price in coins and each user's coins and gold membership.
#   lists.json     the anime ids of anime_list, recent_list and trending_list.
#   anime/<id>.json  each anime's full record; the lists hold its short form (no summary, related,
#                  episodes). Counters (rating, followers, episode views/likes/dislikes/downloads) are
#                  the data's plus what the reports recorded.
#   media/         covers, screenshots, the users' default picture and the episodes' video files (not
#                  lantern-road-3's: an episode whose file the server does not have).
# Requests write into memory: reports, device syncs, coin balances, activation requests, purchases.
import hashlib
import json
import os
import re
import threading
import time

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'main_app')
WWW, CDN = 'www.video-portal.example', 'cdn.video-portal.example'
LOCK = threading.Lock()
REPORTS = []           # every report, function call and activation request, in arrival order
PACKAGES = {}          # device id -> set of the package names it synced
COINS = {}             # e-mail -> coin balance, once it differs from the data
EXTRA = {}             # (anime, episode or '', counter) -> count from the reports


def load(name):
    with open(os.path.join(DATA, name)) as f:
        return json.load(f)


def hosts():
    names = {WWW, CDN, 'pages.example', 'image.flaticon.com'}
    manifest = load('manifest.json')
    names.add('us-central1-%s.cloudfunctions.net' % manifest['secondary_project_id'])
    for name in ['manifest.json'] + ['anime/' + f for f in os.listdir(os.path.join(DATA, 'anime'))]:
        with open(os.path.join(DATA, name)) as f:
            names.update(h for h in re.findall(r'https?://([A-Za-z0-9.-]+)', f.read()) if 'video-portal' in h)
    return sorted(names)


HOSTS = hosts()


def answer(data, status=200):
    return status, 'application/json', json.dumps(data).encode('utf-8')


def count(anime, episode, counter, step=1):
    EXTRA[(anime, episode, counter)] = EXTRA.get((anime, episode, counter), 0) + step


def anime_record(anime_id, short=False):
    try:
        anime = load('anime/%s.json' % os.path.basename(anime_id))
    except (OSError, ValueError):
        return None
    ratings = [r['rating'] for r in REPORTS if r.get('action') == 'rating' and r.get('anime_location') == anime_id]
    if ratings:
        votes = anime.get('votes', 1)
        anime['rating'] = round((anime['rating'] * votes + sum(int(r) for r in ratings)) / (votes + len(ratings)), 2)
    anime['followers'] += EXTRA.get((anime_id, '', 'followers'), 0)
    for episode in anime['episodes']:
        for counter in ('views', 'likes', 'dislikes', 'downloads'):
            episode[counter] += EXTRA.get((anime_id, episode['location'], counter), 0)
        episode.pop('files')
    anime['latest_episode'] = anime['episodes'][-1]['title'] if anime['episodes'] else ''
    if short:
        for key in ('summary', 'related', 'episodes'):
            anime.pop(key)
    return anime


def anime_list(name):
    return json.dumps({'anime': [anime_record(i, True) for i in load('lists.json')[name]]}).encode('utf-8')


def manifest():
    data = load('manifest.json')
    for key in ('anime_list', 'recent_list', 'trending_list'):
        data[key + '_md5'] = hashlib.md5(anime_list(key)).hexdigest()
    return data


def ad_block_status(device):
    accounts = load('accounts.json')
    return 1 if PACKAGES.get(device, set()) & set(accounts['ad_blocker_packages']) else accounts['ad_block_status']


def user(email):
    accounts = load('accounts.json')
    data = dict(accounts['users'].get((email or '').lower(), accounts['default_user']))
    data['coins'] = COINS.get((email or '').lower(), data['coins'])
    return data


def episode_files(form):
    anime = load('anime/%s.json' % os.path.basename(form.get('anime_location', '')))
    for episode in anime['episodes']:
        if episode['location'] == form.get('episode_location'):
            return episode['files']
    return {}


def record(kind, fields):
    entry = dict(fields, kind=kind, time=int(time.time()))
    REPORTS.append(entry)
    anime, episode, action = fields.get('anime_location', ''), fields.get('episode_location', ''), fields.get('action')
    steps = {'favorite_added': ('', 'followers', 1), 'favorite_removed': ('', 'followers', -1),
             'watched': (episode, 'views', 1), 'like': (episode, 'likes', 1), 'like_cleared': (episode, 'likes', -1),
             'dislike': (episode, 'dislikes', 1), 'download': (episode, 'downloads', 1)}
    if action in steps:
        count(anime, *steps[action])


def handle(req):
    if req.host not in HOSTS:
        return None
    with LOCK:
        return route(req)


def route(req):
    form, path = req.form, req.path
    if req.host.endswith('.cloudfunctions.net') and req.method == 'POST':
        data = (req.json or {}).get('data') or {}
        record(path.strip('/'), data)
        return answer({'result': {'ok': True, 'ad_block_status': ad_block_status(data.get('device_id'))}})
    if req.host == WWW:
        if path == '/GetManifest' or (path == '/manifest' and req.method == 'POST'):
            return answer(dict(manifest(), ad_block_status=ad_block_status(form.get('device_id'))))
        if path.startswith('/account_status/'):
            accounts = load('accounts.json')
            status = accounts['devices'].get(path[len('/account_status/'):], accounts['default_status'])
            return 200, 'text/plain', str(status).encode()
        if req.method != 'POST':
            return None
        device = form.get('device_id')
        if path in ('/device/packages', '/device/package'):
            PACKAGES.setdefault(device, set()).update(p for p in re.split(r'[,\s]+', form.get('packages', form.get('package', ''))) if p)
            record('device', {k: v for k, v in form.items() if k not in ('packages', 'package')})
            data = user(form.get('email'))
            return answer({'coins': data['coins'], 'gold_member': data['gold_member'], 'ad_block_status': ad_block_status(device)})
        if path == '/coins/download':
            data, cost = user(form.get('email')), load('accounts.json')['download_cost']
            if data['coins'] < cost or form.get('quality') not in episode_files(form):
                return answer({'status': False, 'ad_block_status': ad_block_status(device)})
            COINS[form.get('email', '').lower()] = data['coins'] - cost
            record('coins', form)
            return answer({'status': True, 'coins_deducted': cost, 'ad_block_status': ad_block_status(device)})
        if path in ('/anime_service', '/episode_service', '/report/server', '/account/activation'):
            record(path.strip('/'), form)
            return answer({'ok': True, 'ad_block_status': ad_block_status(device)})
        return None
    if req.host == CDN:
        if path.startswith('/data/anime/'):
            anime = anime_record(path[len('/data/anime/'):-len('.json')])
            return answer(anime) if anime else None
        match = re.fullmatch(r'/data/(anime_list|recent_list|trending_list)\.json', path)
        if match:
            return 200, 'application/json', anime_list(match.group(1))
        if path.startswith('/covers/') or path.startswith('/shots/'):
            return media(os.path.basename(path))
        return None
    if req.host.startswith('stream') and req.method == 'POST' and path in ('/qualities', '/download'):
        files = episode_files(form)
        if path == '/download':
            files = {q: f + '?download=1' for q, f in files.items() if q == form.get('quality')}
        return answer({'data': [{'label': q, 'file': 'https://%s/video/%s' % (req.host, f)} for q, f in sorted(files.items())],
                       'ad_block_status': ad_block_status(form.get('device_id'))})
    if req.host.startswith('stream') and path.startswith('/video/'):
        return media(os.path.basename(path), 'video/mp4')
    if req.host == 'pages.example' and path == '/app/privacy.html':
        with open(os.path.join(DATA, 'privacy.html'), 'rb') as f:
            return 200, 'text/html', f.read()
    if req.host == 'image.flaticon.com' and path.endswith('.png'):
        return media('user.png')
    return None


def media(name, ctype=None):
    path = os.path.join(DATA, 'media', name)
    if not os.path.isfile(path):
        return None
    with open(path, 'rb') as f:
        return 200, ctype or 'image/png', f.read()
