#!/usr/bin/env python3
# Stand-in for the app's own servers and the news sites (which cannot be had here).
# Core: loads the plug-in modules beside this file (each defines HOSTS and handle(req)), serves
# them on ports 80 (HTTP) and 443 (HTTPS) of the first free loopback address (127.0.0.1 unless another
# checkout's server holds it), makes at start a certificate for every host
# name, and writes target/server/hosts (for -Djdk.net.hosts.file) and target/server/truststore.jks
# (password changeit, for -Djavax.net.ssl.trustStore). Python 3 standard library only.
import email.parser
import email.policy
import importlib.util
import json
import os
import ssl
import subprocess
import sys
import threading
import traceback
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
OUT = os.path.join(ROOT, 'target', 'server')
ORDER = ['main_app', 'social', 'social_feed', 'news']


def load_module(name):
    path = os.path.join(HERE, name + '.py')
    spec = importlib.util.spec_from_file_location(name, path)
    module = importlib.util.module_from_spec(spec)
    sys.modules[name] = module
    spec.loader.exec_module(module)
    return module


def load_modules():
    names = [f[:-3] for f in os.listdir(HERE) if f.endswith('.py') and f != 'server.py']
    names.sort(key=lambda n: (ORDER.index(n) if n in ORDER else len(ORDER), n))
    return [load_module(name) for name in names]


class Request:
    def __init__(self, method, host, path, query, headers, body):
        self.method, self.host, self.path, self.query, self.headers, self.body = method, host, path, query, headers, body
        self.form, self.files, self.json = {}, {}, None
        ctype = headers.get('Content-Type', headers.get('content-type', ''))
        if ctype.startswith('application/x-www-form-urlencoded'):
            self.form = dict(urllib.parse.parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
        elif ctype.startswith('multipart/form-data'):
            msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
            for part in msg.iter_parts():
                field = part.get_param('name', header='content-disposition')
                data = part.get_payload(decode=True) or b''
                if part.get_filename() is not None:
                    self.files[field] = (part.get_filename(), data)
                else:
                    self.form[field] = data.decode('utf-8', 'replace')
        if body and body.lstrip()[:1] in (b'{', b'['):
            try:
                self.json = json.loads(body.decode('utf-8'))
            except ValueError:
                pass


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    modules = []

    def handle_any(self):
        parts = urllib.parse.urlsplit(self.path)
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        host = (self.headers.get('Host') or 'localhost').split(':')[0].lower()
        req = Request(self.command, host, urllib.parse.unquote(parts.path) or '/',
                      dict(urllib.parse.parse_qsl(parts.query, keep_blank_values=True)), dict(self.headers.items()), body)
        answer = None
        try:
            for module in self.modules:
                answer = module.handle(req)
                if answer is not None:
                    break
        except Exception:
            traceback.print_exc()
            answer = (500, 'text/plain', b'server error')
        status, ctype, data = answer or (404, 'text/plain', b'not found')
        if isinstance(data, str):
            data = data.encode('utf-8')
        print('%s %s%s -> %d' % (self.command, host, self.path, status), flush=True)
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = do_PATCH = handle_any

    def log_message(self, *args):
        pass


class TlsServer(ThreadingHTTPServer):
    context = None

    def finish_request(self, request, client_address):
        # The handshake runs in the request's own thread, so a slow client holds up no other.
        try:
            request = self.context.wrap_socket(request, server_side=True)
        except (OSError, ssl.SSLError):
            return
        super().finish_request(request, client_address)


def make_certificate(hosts, address):
    os.makedirs(OUT, exist_ok=True)
    p = lambda n: os.path.join(OUT, n)
    for n in ('ca.key', 'ca.pem', 'server.key', 'server.csr', 'server.pem', 'truststore.jks', 'san.cnf'):
        if os.path.exists(p(n)):
            os.remove(p(n))
    with open(p('san.cnf'), 'w') as f:
        f.write('subjectAltName=' + ','.join('DNS:' + h for h in hosts) + '\nbasicConstraints=CA:FALSE\n')
    run = lambda *a: subprocess.run(a, check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    run('openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30', '-subj', '/CN=Stand-in server CA',
        '-keyout', p('ca.key'), '-out', p('ca.pem'))
    run('openssl', 'req', '-newkey', 'rsa:2048', '-nodes', '-subj', '/CN=' + hosts[0],
        '-keyout', p('server.key'), '-out', p('server.csr'))
    run('openssl', 'x509', '-req', '-in', p('server.csr'), '-CA', p('ca.pem'), '-CAkey', p('ca.key'),
        '-CAcreateserial', '-days', '30', '-extfile', p('san.cnf'), '-out', p('server.pem'))
    run('keytool', '-importcert', '-noprompt', '-alias', 'stand-in-ca', '-file', p('ca.pem'),
        '-keystore', p('truststore.jks'), '-storepass', 'changeit', '-storetype', 'JKS')
    with open(p('hosts'), 'w') as f:
        f.write(''.join('%s %s\n' % (address, h) for h in hosts))


def bind_free_address():
    # Another checkout's server may hold 127.0.0.1's ports: take the first loopback address whose are free.
    for n in range(1, 255):
        servers = []
        try:
            servers.append(ThreadingHTTPServer(('127.0.0.%d' % n, 80), Handler))
            servers.append(TlsServer(('127.0.0.%d' % n, 443), Handler))
            return '127.0.0.%d' % n, servers
        except OSError:
            for server in servers:
                server.server_close()
    raise OSError('no free loopback address for ports 80 and 443')


def main():
    Handler.modules = load_modules()
    hosts = []
    for module in Handler.modules:
        for h in getattr(module, 'HOSTS', []):
            if h.lower() not in hosts:
                hosts.append(h.lower())
    if not hosts:
        hosts = ['localhost']
    address, (http, https) = bind_free_address()
    make_certificate(hosts, address)
    https.context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    https.context.load_cert_chain(os.path.join(OUT, 'server.pem'), os.path.join(OUT, 'server.key'))
    for server in (http, https):
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print('server ready on %s (%d hosts, modules: %s)' % (address, len(hosts), ', '.join(m.__name__ for m in Handler.modules)), flush=True)
    threading.Event().wait()


if __name__ == '__main__':
    main()
