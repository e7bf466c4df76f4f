HOSTS = ['www.video-portal.example']
def handle(req):
    if req.path == '/echo':
        return 200, 'application/json', repr((req.method, req.host, req.path, req.query, req.form, {k: (v[0], len(v[1])) for k, v in req.files.items()}, req.json)).encode()
    return None
