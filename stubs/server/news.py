# News sites' pages: each news feed service's page at the URL it fetches, and the
# images those pages name, read from data/news.
import os

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'news')
PAGES = {
    ('www.animenewsnetwork.com', '/news/'): 'animenewsnetwork.html',
    ('animeshinbun.com', '/channel/anime'): 'animeshinbun.html',
    ('www.crunchyroll.com', '/news/'): 'crunchyroll.html',
    ('www.heartofmanga.com', '/news-features/'): 'heartofmanga.html',
    ('manga.tokyo', '/category/news/'): 'mangatokyo.html',
    ('myanimelist.net', '/news'): 'myanimelist.html',
    ('otakumode.com', '/news/anime/'): 'otakumode.html',
}
HOSTS = sorted({host for host, _ in PAGES})


def handle(req):
    if req.host not in HOSTS or req.method not in ('GET', 'HEAD'):
        return None
    if (req.host, req.path) in PAGES:
        path, ctype = os.path.join(DATA, PAGES[(req.host, req.path)]), 'text/html; charset=utf-8'
    elif req.path.startswith('/img/'):
        path, ctype = os.path.join(DATA, 'img', os.path.basename(req.path)), 'image/png'
    else:
        return None
    if not os.path.isfile(path):
        return None
    with open(path, 'rb') as f:
        return 200, ctype, f.read()
