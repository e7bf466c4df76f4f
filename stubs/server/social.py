# Stand-in for the social part's server: master manifest, accounts and sessions,
# profiles, follows, user lists, blocks and notifications. Data: data/social/master_manifest.json
# (the URLs the app reads; MASTER_MANIFEST_URL is the main manifest's axbits_manifest_url) and
# data/social/users.json (the users at start; PASSWORD is the SHA-256 hex of the password, as
# JsonEncoder.encodePassword sends it: sakura's is sakura123, kenji's kenji123). What requests
# write (users, sessions, follows, blocks, notifications) is kept in memory.
#
# Requests: every URL ends with "?request=" and the app appends its request JSON (JsonEncoder:
# URL-encoded, with the session's ACCESS_ID and AUTH_ID). Replies: {"STATUS": "SUCCESS", "DATA": {...}}
# or {"STATUS": "FAILURE", "CODE": n}; user lists answer {"STATUS": "SUCCESS", "RESULT": {"FEED_RESULT": [...]}}.
#   /master-manifest  -> master_manifest.json
#   /auth          {"USERNAME", "PASSWORD"} -> session {"ACCESS_ID", "AUTH_ID", "FOLLOWING": "USER@a/USER@b"
#                  (left out when none)}; a wrong password: FAILURE. Its request JSON comes in the POST
#                  body, as the form field "request", not in the URL
#   /request       {"ACTION": "FETCH_USER", "EMAIL"} or {"ACTION": "REGISTER", "EMAIL", "NAME", "LOCATION",
#                  "USERNAME"} -> the e-mail's session, else {"ACTION": "USERNAME_REQUIRED"} (also for a
#                  taken user name); no e-mail: FAILURE
#   the rest need the session (else FAILURE, CODE 1):
#   /profile       {} (own) or {"USER"} -> profile {"USER_NAME", "NAME", "THUMB_URL", "DOWNLOAD_URL",
#                  "PICTURE_UPDATED_AT", "POST_COUNT", "FOLLOWER_COUNT", "FOLLOWING_COUNT"}
#   /follow        {"ACTION": "FOLLOW"|"UNFOLLOW", "FOLLOW_TYPE": "USER", "ID"} -> {"ID", "FOLLOWING", "FOLLOWER_COUNT"}
#   /user-list     {"USER", "ACTION": "FOLLOWERS"|"FOLLOWING"} -> RESULT {"FEED_RESULT": [profile]}
#   /block         {"ACTION": "BLOCK", "OTHER_USER"} -> {"OTHER_USER", "BLOCKED": [names]}
#   /notifications {} -> {"FEED_RESULT": [{"TEXT", "TYPE", "ACTION", "NOTIFICATION_TIME", "SYSTEM_TIME"}]}
#                  with the ones not sent before, or {} when there are none
#
# For social_feed.py (the feed, posts, comments, uploads; its URLs are in the master manifest too):
#   request_json(req)        the request JSON of a request (None when it has none)
#   session_user(req)        the signed-in user (a dict, see users.json) of a request, or None
#   find_user(name)          a user by user name (any case), or None
#   public_profile(user)     a user's profile JSON, as profiles and user lists send it
#   notify(name, text, type, action)  adds a notification for user name (type 2 like, 3 comment;
#                            follows are 1), action: the post id
#   set_picture(name, thumb_url, download_url)  makes the upload the user's profile picture
#   BLOCKS[name]             the set of user names that user blocked
# and social.py calls social_feed.post_count(name), when that module defines it, for POST_COUNT.
import json
import os
import sys
import time
import uuid

HOSTS = ['social.video-portal.example']
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'social')
with open(os.path.join(DATA, 'master_manifest.json')) as f:
    MANIFEST = json.load(f)
with open(os.path.join(DATA, 'users.json')) as f:
    USERS = {u['USER_NAME'].lower(): u for u in json.load(f)}
SESSIONS = {}        # ACCESS_ID -> {'AUTH_ID': ..., 'USER_NAME': ...}
FOLLOWING = {}       # user name -> set of the user names it follows
BLOCKS = {}
NOTIFICATIONS = {}   # user name -> notifications not yet sent


def reply(status, data=None, key='DATA', code=None):
    body = {'STATUS': status}
    if data is not None:
        body[key] = data
    if code is not None:
        body['CODE'] = code
    return 200, 'application/json', json.dumps(body).encode()


def request_json(req):
    try:
        return json.loads(req.query['request'])
    except (KeyError, ValueError):
        return None


def find_user(name):
    return USERS.get(str(name).lower()) if name else None


def session_user(req):
    r = request_json(req) or {}
    s = SESSIONS.get(r.get('ACCESS_ID'))
    return find_user(s['USER_NAME']) if s and s['AUTH_ID'] == r.get('AUTH_ID') else None


def followers(name):
    return [n for n, f in FOLLOWING.items() if name in f]


def public_profile(u):
    name = u['USER_NAME']
    feed = sys.modules.get('social_feed')
    return {'USER_NAME': name, 'NAME': u.get('NAME', ''), 'THUMB_URL': u.get('THUMB_URL', ''),
            'DOWNLOAD_URL': u.get('DOWNLOAD_URL', ''), 'PICTURE_UPDATED_AT': u.get('PICTURE_UPDATED_AT', ''),
            'POST_COUNT': feed.post_count(name) if hasattr(feed, 'post_count') else 0,
            'FOLLOWER_COUNT': len(followers(name)), 'FOLLOWING_COUNT': len(FOLLOWING.get(name, ()))}


def notify(name, text, type, action):
    now = time.time()
    NOTIFICATIONS.setdefault(name, []).append({
        'TEXT': text, 'TYPE': type, 'ACTION': action,
        'NOTIFICATION_TIME': time.strftime('%Y-%m-%d %H:%M', time.localtime(now)), 'SYSTEM_TIME': str(int(now * 1000))})


def set_picture(name, thumb_url, download_url):
    u = find_user(name)
    u.update(THUMB_URL=thumb_url, DOWNLOAD_URL=download_url, PICTURE_UPDATED_AT=str(int(time.time() * 1000)))


def open_session(u):
    access_id = uuid.uuid4().hex
    SESSIONS[access_id] = {'AUTH_ID': uuid.uuid4().hex, 'USER_NAME': u['USER_NAME']}
    data = {'ACCESS_ID': access_id, 'AUTH_ID': SESSIONS[access_id]['AUTH_ID']}
    if FOLLOWING.get(u['USER_NAME']):
        data['FOLLOWING'] = '/'.join('USER@' + n for n in sorted(FOLLOWING[u['USER_NAME']]))
    return reply('SUCCESS', data)


def account(r):
    # FETCH_USER: the account of a (Google) e-mail; REGISTER: a new account for it under USERNAME.
    email = (r.get('EMAIL') or '').lower()
    if not email:
        return reply('FAILURE', code=1)
    u = next((u for u in USERS.values() if u.get('EMAIL', '').lower() == email), None)
    if u:
        return open_session(u)
    name = str(r.get('USERNAME', '')).strip()
    if r.get('ACTION') != 'REGISTER' or len(name) < 3 or '@' in name or '/' in name or find_user(name):
        return reply('SUCCESS', {'ACTION': 'USERNAME_REQUIRED'})
    u = USERS[name.lower()] = {'USER_NAME': name, 'NAME': r.get('NAME') or name, 'EMAIL': r['EMAIL'],
                               'LOCATION': r.get('LOCATION', '')}
    return open_session(u)


def handle(req):
    if req.host not in HOSTS:
        return None
    path, r = req.path.rstrip('/'), request_json(req) or {}
    if path == '/master-manifest':
        return reply('SUCCESS', MANIFEST)
    if path == '/auth':
        r = json.loads(req.form.get('request') or '{}')
        u = find_user(r.get('USERNAME'))
        if u and u.get('PASSWORD') and u['PASSWORD'] == r.get('PASSWORD'):
            return open_session(u)
        return reply('FAILURE', code=1)
    if path == '/request':
        return account(r)
    if path not in ('/profile', '/follow', '/user-list', '/block', '/notifications'):
        return None
    me = session_user(req)
    if me is None:
        return reply('FAILURE', code=1)
    name = me['USER_NAME']
    if path == '/profile':
        u = find_user(r['USER']) if 'USER' in r else me
        return reply('SUCCESS', public_profile(u)) if u else reply('FAILURE', code=2)
    if path == '/follow':
        u = find_user(r.get('ID'))
        if u is None or u is me:
            return reply('FAILURE', code=2)
        follows = FOLLOWING.setdefault(name, set())
        if r.get('ACTION') == 'FOLLOW' and u['USER_NAME'] not in follows:
            follows.add(u['USER_NAME'])
            notify(u['USER_NAME'], '@%s started following you' % name, 1, name)
        elif r.get('ACTION') == 'UNFOLLOW':
            follows.discard(u['USER_NAME'])
        return reply('SUCCESS', {'ID': u['USER_NAME'], 'FOLLOWING': u['USER_NAME'] in follows,
                                 'FOLLOWER_COUNT': len(followers(u['USER_NAME']))})
    if path == '/user-list':
        u = find_user(r.get('USER')) or me
        names = followers(u['USER_NAME']) if r.get('ACTION') == 'FOLLOWERS' else FOLLOWING.get(u['USER_NAME'], ())
        return reply('SUCCESS', {'FEED_RESULT': [public_profile(find_user(n)) for n in sorted(names)]}, key='RESULT')
    if path == '/block':
        u = find_user(r.get('OTHER_USER'))
        if u is None or r.get('ACTION') != 'BLOCK':
            return reply('FAILURE', code=2)
        BLOCKS.setdefault(name, set()).add(u['USER_NAME'])
        return reply('SUCCESS', {'OTHER_USER': u['USER_NAME'], 'BLOCKED': sorted(BLOCKS[name])})
    # /notifications: the ones not sent yet; none leaves FEED_RESULT out, so the app raises no notification
    pending = NOTIFICATIONS.pop(name, [])
    return reply('SUCCESS', {'FEED_RESULT': pending} if pending else {})
