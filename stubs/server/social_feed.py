# Stand-in for the social part's feed server: posts, attachments and their uploads,
# stored post summaries, likes/shares/downloads, comments and reports, on the host and URLs of the
# master manifest (data/social/master_manifest.json). Users and sessions are social.py's
# (session_user, find_user, public_profile, notify, set_picture, BLOCKS). Data: data/social_feed/
# video-thumbnail.png (the thumbnail of every video) and default-user.png (the picture of an author
# without one). What requests write is kept in memory.
#
# Requests carry their JSON after "?request=" (JsonEncoder). Replies: {"STATUS": "SUCCESS", "DATA": {...}}
# (feed, new post, attachment, upload, delete) or {"STATUS": "SUCCESS", "RESULT": {...}} (actions,
# comments, report); {"STATUS": "FAILURE", "CODE": n} with CODE 2 for a missing session, 1 otherwise.
#   /feed          {"GET_NEWS_FEED": {"LATITUDE", "LONGITUDE"} or {"USER_NAME"}, "COUNT": posts held}
#                  -> {"FEED_RESULT": [{"POST_ID", "POSTS": post, "LAST_MODIFIED"}]}, PAGE posts, newest
#                  first; by location: the posts made within RADIUS_KM; posts of blocked users are left out
#   /attachment    {"MD5", "SIZE", "DOCUMENT_TYPE" (image/* or video/*)} -> {"ATTACHMENT_ID"}
#   /upload        multipart, file field FILE, request {"ATTACHMENT_ID", "PROFILE_PICTURE"}: checks size
#                  and MD5 -> {"ATTACHMENT_ID", "DOWNLOAD_URL", "THUMB_URL"}; served back at /media/<name>
#   /post/new      {"SUMMARY" (the encoded summary, stored as sent), "ATTACHMENT_ID" (uploaded, optional),
#                  "LOCATION": [{"LATITUDE", "LONGITUDE"}]} -> {"POST_ID", "POSTS": post}
#   /summary/<id>  the post's stored summary, as sent
#   /post/delete   {"POST_ID"} (own posts only) -> {"POST_ID"}
#   /post/action   {"POST_ID", "ACTION": LIKES (once per user) | SHARES | DOWNLOADS} -> the post's counts
#   /comments      {"PARENT_ID", "ACTION": "GET_LIST"} -> {"COUNT": n, "0": comment, ...};
#                  {"PARENT_ID", "ACTION": "POST", "COMMENTS_TEXT"} -> the comment (empty text refused)
#   /report        {"POST_ID", "REPORT_TYPE", "TEXT"} -> {"REPORT_ID"}
# post: {"POST_ID", "AUTHOR": {"USER_NAME", "NAME", "THUMB_URL"}, "CONTENT": {"SOURCE", "KEY"},
#   "MEDIA": {"TYPE": IMAGE|VIDEO, "URL", "THUMB_URL", "NAME"} (only with an attachment), "TIMESTAMP",
#   "LIKES", "SHARES", "DOWNLOADS" (the other users': the app adds the user's own), "COMMENTS"}
# comment: {"COMMENT_ID", "PARENT_ID", "USER_NAME", "NAME", "COMMENTS_TEXT", "TIMESTAMP"}
import hashlib
import json
import math
import os
import sys
import threading
import time
import uuid

HOST = 'social.video-portal.example'
HOSTS = [HOST]
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'social_feed')
PAGE, RADIUS_KM = 10, 100
LOCK = threading.Lock()
ATTACHMENTS = {}   # id -> {'OWNER', 'MD5', 'SIZE', 'TYPE', 'URL', 'THUMB_URL'} (URLs once uploaded)
MEDIA = {}         # file name -> (content type, bytes)
POSTS = {}         # id -> {'POST_ID', 'USER_NAME', 'SUMMARY', 'MEDIA', 'LOCATION', 'TIMESTAMP', 'COUNTS'}
COMMENTS = {}      # post id -> [comment]
REPORTS = []


def social():
    return sys.modules['social']


def reply(data=None, key='DATA', code=None):
    body = {'STATUS': 'SUCCESS' if code is None else 'FAILURE'}
    if code is None:
        body[key] = data
    else:
        body['CODE'] = code
    return 200, 'application/json', json.dumps(body).encode()


def now_ms():
    return int(time.time() * 1000)


def post_count(name):
    return sum(1 for p in POSTS.values() if p['USER_NAME'].lower() == name.lower())


def location(value):
    try:
        value = value[0] if isinstance(value, list) else value
        return float(value['LATITUDE']), float(value['LONGITUDE'])
    except (KeyError, IndexError, TypeError, ValueError):
        return None


def distance_km(a, b):
    (la1, lo1), (la2, lo2) = [(math.radians(x), math.radians(y)) for x, y in (a, b)]
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371 * math.asin(math.sqrt(h))


def post_json(p, viewer):
    author = social().find_user(p['USER_NAME']) or {'USER_NAME': p['USER_NAME']}
    profile = social().public_profile(author)
    j = {'POST_ID': p['POST_ID'], 'TIMESTAMP': p['TIMESTAMP'],
         'AUTHOR': {'USER_NAME': profile['USER_NAME'], 'NAME': profile['NAME'],
                    'THUMB_URL': profile['THUMB_URL'] or 'https://%s/media/default-user.png' % HOST},
         'CONTENT': {'SOURCE': 'https://%s/summary/%s' % (HOST, p['POST_ID']),
                     'KEY': hashlib.md5(p['SUMMARY'].encode()).hexdigest()},
         'COMMENTS': len(COMMENTS.get(p['POST_ID'], []))}
    for counter, by_user in p['COUNTS'].items():
        j[counter] = sum(n for user, n in by_user.items() if user != viewer)
    if p['MEDIA']:
        j['MEDIA'] = p['MEDIA']
    return j


def feed(r, me):
    q = r.get('GET_NEWS_FEED') or {}
    blocked = social().BLOCKS.get(me['USER_NAME'], set())
    posts = [p for p in POSTS.values() if p['USER_NAME'] not in blocked]
    if 'USER_NAME' in q:
        u = social().find_user(q['USER_NAME'])
        if u is None:
            return reply(code=1)
        posts = [p for p in posts if p['USER_NAME'] == u['USER_NAME']]
    else:
        here = location(q)
        if here is None:
            return reply(code=1)
        posts = [p for p in posts if p['LOCATION'] and distance_km(here, p['LOCATION']) <= RADIUS_KM]
    posts.sort(key=lambda p: p['TIMESTAMP'], reverse=True)
    start = int(q.get('COUNT', 0))
    return reply({'FEED_RESULT': [{'POST_ID': p['POST_ID'], 'POSTS': post_json(p, me['USER_NAME']),
                                   'LAST_MODIFIED': str(p['TIMESTAMP'])} for p in posts[start:start + PAGE]]})


def upload(req, r, me):
    a = ATTACHMENTS.get(r.get('ATTACHMENT_ID'))
    if a is None or a['OWNER'] != me['USER_NAME'] or 'FILE' not in req.files:
        return reply(code=1)
    filename, data = req.files['FILE']
    if len(data) != int(a['SIZE']) or hashlib.md5(data).hexdigest() != a['MD5'].lower():
        return reply(code=1)
    name = r['ATTACHMENT_ID'] + os.path.splitext(filename)[1].lower()
    MEDIA[name] = (a['TYPE'], data)
    a['URL'] = 'https://%s/media/%s' % (HOST, name)
    a['THUMB_URL'] = a['URL'] if a['TYPE'].startswith('image/') else 'https://%s/media/video-thumbnail.png' % HOST
    if r.get('PROFILE_PICTURE') in (True, 'true'):
        if not a['TYPE'].startswith('image/'):
            return reply(code=1)
        social().set_picture(me['USER_NAME'], a['THUMB_URL'], a['URL'])
    return reply({'ATTACHMENT_ID': r['ATTACHMENT_ID'], 'DOWNLOAD_URL': a['URL'], 'THUMB_URL': a['THUMB_URL']})


def new_post(r, me):
    media = None
    if r.get('ATTACHMENT_ID'):
        a = ATTACHMENTS.get(r['ATTACHMENT_ID'])
        if a is None or a['OWNER'] != me['USER_NAME'] or 'URL' not in a:
            return reply(code=1)
        media = {'TYPE': 'IMAGE' if a['TYPE'].startswith('image/') else 'VIDEO', 'URL': a['URL'],
                 'THUMB_URL': a['THUMB_URL'], 'NAME': r['ATTACHMENT_ID']}
    if not r.get('SUMMARY'):
        return reply(code=1)
    pid = uuid.uuid4().hex[:16]
    POSTS[pid] = {'POST_ID': pid, 'USER_NAME': me['USER_NAME'], 'SUMMARY': r['SUMMARY'], 'MEDIA': media,
                  'LOCATION': location(r.get('LOCATION')), 'TIMESTAMP': now_ms(),
                  'COUNTS': {'LIKES': {}, 'SHARES': {}, 'DOWNLOADS': {}}}
    return reply({'POST_ID': pid, 'POSTS': post_json(POSTS[pid], me['USER_NAME'])})


def action(r, me):
    p, counter, name = POSTS.get(r.get('POST_ID')), r.get('ACTION'), me['USER_NAME']
    if p is None or counter not in p['COUNTS']:
        return reply(code=1)
    by_user = p['COUNTS'][counter]
    if counter == 'LIKES':
        if name not in by_user and name != p['USER_NAME']:
            social().notify(p['USER_NAME'], '@%s liked your post' % name, 2, p['POST_ID'])
        by_user[name] = 1
    else:
        by_user[name] = by_user.get(name, 0) + 1
    return reply({'POST_ID': p['POST_ID'], **{c: sum(v.values()) for c, v in p['COUNTS'].items()}}, key='RESULT')


def comments(r, me):
    p = POSTS.get(r.get('PARENT_ID'))
    if p is None:
        return reply(code=1)
    listed = COMMENTS.setdefault(p['POST_ID'], [])
    if r.get('ACTION') == 'GET_LIST':
        result = {str(i): c for i, c in enumerate(listed)}
        result['COUNT'] = len(listed)
        return reply(result, key='RESULT')
    text = str(r.get('COMMENTS_TEXT', '')).strip()
    if r.get('ACTION') != 'POST' or not text:
        return reply(code=1)
    c = {'COMMENT_ID': uuid.uuid4().hex[:16], 'PARENT_ID': p['POST_ID'], 'USER_NAME': me['USER_NAME'],
         'NAME': me.get('NAME', ''), 'COMMENTS_TEXT': text, 'TIMESTAMP': now_ms()}
    listed.append(c)
    if me['USER_NAME'] != p['USER_NAME']:
        social().notify(p['USER_NAME'], '@%s commented on your post' % me['USER_NAME'], 3, p['POST_ID'])
    return reply(c, key='RESULT')


def handle(req):
    if req.host != HOST:
        return None
    path = req.path.rstrip('/')
    if path.startswith('/media/'):
        name = os.path.basename(path)
        if name in ('video-thumbnail.png', 'default-user.png'):
            with open(os.path.join(DATA, name), 'rb') as f:
                return 200, 'image/png', f.read()
        return (200,) + MEDIA[name] if name in MEDIA else (404, 'text/plain', b'not found')
    if path.startswith('/summary/'):
        p = POSTS.get(os.path.basename(path))
        return (200, 'text/plain', p['SUMMARY'].encode()) if p else (404, 'text/plain', b'not found')
    if path not in ('/feed', '/attachment', '/upload', '/post/new', '/post/delete', '/post/action', '/comments', '/report'):
        return None
    r, me = social().request_json(req) or {}, social().session_user(req)
    if me is None:
        return reply(code=2)
    with LOCK:
        if path == '/feed':
            return feed(r, me)
        if path == '/attachment':
            kind = str(r.get('DOCUMENT_TYPE', ''))
            if not (kind.startswith('image/') or kind.startswith('video/')) or not r.get('MD5'):
                return reply(code=1)
            aid = uuid.uuid4().hex[:16]
            ATTACHMENTS[aid] = {'OWNER': me['USER_NAME'], 'MD5': r['MD5'], 'SIZE': r.get('SIZE', 0), 'TYPE': kind}
            return reply({'ATTACHMENT_ID': aid})
        if path == '/upload':
            return upload(req, r, me)
        if path == '/post/new':
            return new_post(r, me)
        if path == '/post/delete':
            p = POSTS.get(r.get('POST_ID'))
            if p is None or p['USER_NAME'] != me['USER_NAME']:
                return reply(code=1)
            del POSTS[p['POST_ID']]
            COMMENTS.pop(p['POST_ID'], None)
            return reply({'POST_ID': p['POST_ID']})
        if path == '/post/action':
            return action(r, me)
        if path == '/comments':
            return comments(r, me)
        if r.get('POST_ID') not in POSTS:
            return reply(code=1)
        REPORTS.append({'REPORT_ID': len(REPORTS) + 1, 'USER_NAME': me['USER_NAME'], 'POST_ID': r['POST_ID'],
                        'REPORT_TYPE': r.get('REPORT_TYPE'), 'TEXT': r.get('TEXT', ''), 'TIME': now_ms()})
        return reply({'REPORT_ID': REPORTS[-1]['REPORT_ID']}, key='RESULT')
