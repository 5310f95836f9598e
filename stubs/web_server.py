#!/usr/bin/env python3
# Stand-in for the program's two web hosts (config/app.properties), for development and tests:
#  - the version-check server (app.check): GET /version.txt answers the latest version as its first line;
#  - the IODD archive (app.ioddarchive + app.key): GET /iodd?vendorId=V&deviceId=D&ioddVersion=1.1|1.0 with the header
#    X-API-KEY = app.key answers a zip of the newest IODD of that vendor and device id in a folder (the IODD xml and its
#    language files), named by "Content-Disposition: attachment; filename=<xml base name>.zip"; 404 when none matches,
#    401 on a wrong key. GET / is the archive's homepage (app.ioddfinder).
# It listens on localhost only. Python 3 standard library only.
#   python3 stubs/web_server.py [--port 8765] [--latest V | --latest-file F] [--iodd-dir D] [--key K]
#   python3 stubs/web_server.py start [options]   runs it in the background (pid in --pid-file); stop: ends it
import argparse
import io
import os
import re
import signal
import subprocess
import sys
import time
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
APP_PROPERTIES = os.path.join(HERE, '..', 'src', 'main', 'resources', 'config', 'app.properties')


def app_property(key):
    with open(APP_PROPERTIES, encoding='latin-1') as f:
        for line in f:
            name, _, value = line.partition('=')
            if name.strip() == key:
                return value.strip()
    return ''


def find_iodd(folder, vendor_id, device_id, version):
    """The newest IODD xml in the folder for the vendor, device and IODD version ("1.1" or "1.0"), or None."""
    suffix = 'IODD1.1.xml' if version == '1.1' else 'IODD1.0.1.xml'
    found = []
    for name in sorted(os.listdir(folder)):
        if not name.endswith(suffix):
            continue
        with open(os.path.join(folder, name), encoding='utf-8', errors='replace') as f:
            text = f.read()
        vendor, device, date = (re.search(r'\b%s="([^"]*)"' % key, text)
                                for key in ('vendorId', 'deviceId', 'releaseDate'))
        if vendor and device and vendor.group(1) == str(vendor_id) and device.group(1) == str(device_id):
            found.append((date.group(1) if date else '', name))
    return max(found)[1] if found else None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/version.txt':
            latest = self.server.args.latest
            if self.server.args.latest_file and os.path.isfile(self.server.args.latest_file):
                with open(self.server.args.latest_file, encoding='utf-8') as f:
                    latest = f.readline().strip()
            return self.answer(200, 'text/plain', (latest + '\n').encode())
        if url.path == '/':  # the archive's homepage (app.ioddfinder)
            names = sorted(n for n in os.listdir(self.server.args.iodd_dir) if re.search(r'IODD1\.(1|0\.1)\.xml$', n))
            return self.answer(200, 'text/html', ('<h1>IODD archive (stand-in)</h1>' + '<br>'.join(names)).encode())
        if url.path != '/iodd':
            return self.answer(404, 'text/plain', b'not found\n')
        if self.headers.get('X-API-KEY') != self.server.args.key:
            return self.answer(401, 'text/plain', b'wrong key\n')
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            name = find_iodd(self.server.args.iodd_dir, int(query['vendorId']), int(query['deviceId']),
                             query.get('ioddVersion', '1.1'))
        except (KeyError, ValueError):
            return self.answer(400, 'text/plain', b'vendorId and deviceId needed\n')
        if not name:
            return self.answer(404, 'text/plain', b'no such IODD\n')
        base = name[:-len('.xml')]
        data = io.BytesIO()
        with zipfile.ZipFile(data, 'w', zipfile.ZIP_DEFLATED) as z:
            for entry in sorted(os.listdir(self.server.args.iodd_dir)):
                if entry == name or (entry.startswith(base + '-') and entry.endswith('.xml')):
                    z.write(os.path.join(self.server.args.iodd_dir, entry), entry)
        self.answer(200, 'application/zip', data.getvalue(), 'attachment; filename=%s.zip' % base)

    def answer(self, status, kind, body, disposition=None):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        if disposition:
            self.send_header('Content-Disposition', disposition)
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, form, *args):
        sys.stderr.write('web: %s\n' % (form % args))


def main():
    p = argparse.ArgumentParser(description='Stand-in for the version check and the IODD archive.')
    p.add_argument('mode', nargs='?', choices=['run', 'start', 'stop'], default='run')
    p.add_argument('--port', type=int, default=8765)
    p.add_argument('--latest', default=app_property('app.version'),
                   help='the version answered (default: app.version, so the program is the latest)')
    p.add_argument('--latest-file', help='a file whose first line, read at each request, is the version answered')
    p.add_argument('--iodd-dir', default=os.path.join(HERE, 'iodd'), help='the IODDs of the archive')
    p.add_argument('--key', default=app_property('app.key'), help='the X-API-KEY asked for (default: app.key)')
    p.add_argument('--pid-file', default='/tmp/zalradex-web.pid')
    args = p.parse_args()
    if args.mode == 'stop':
        with open(args.pid_file) as f:
            pid = int(f.read())
        with open('/proc/%d/cmdline' % pid, 'rb') as f:
            if b'web_server.py' in f.read():  # only our own server, not whatever got that pid later
                os.kill(pid, signal.SIGTERM)
        os.remove(args.pid_file)
    elif args.mode == 'start':
        argv = [a for a in sys.argv[1:] if a != 'start']
        log = open(args.pid_file + '.log', 'w')
        child = subprocess.Popen([sys.executable, os.path.abspath(__file__)] + argv, stdout=log, stderr=log,
                                 stdin=subprocess.DEVNULL, start_new_session=True)
        with open(args.pid_file, 'w') as f:
            f.write(str(child.pid))
        time.sleep(0.5)
        print('web server pid %d on http://localhost:%d/ (log %s.log)' % (child.pid, args.port, args.pid_file))
    else:
        server = ThreadingHTTPServer(('localhost', args.port), Handler)
        server.args = args
        print('listening on http://localhost:%d/' % args.port, flush=True)
        server.serve_forever()


if __name__ == '__main__':
    main()
