#!/usr/bin/env python3
"""Stand-in server for Health News, run on this machine in place of the outside services.

It is not the news portal, Infarmed or the feedback service: it answers the app's calls from the
invented data in data.json, on 127.0.0.1 at the port given as its argument (0 takes a free one);
its first line of output is "PORT <n>". It serves:
- the news service's XML-RPC methods at /services/xmlrpc: sessions, the latest news of an area
  by page, a search by keywords, one news in full with related news, the health areas;
- the two Infarmed Atom feeds at /infarmed/noticias.xml and /infarmed/alertas.xml, and the page
  of each item;
- the feedback form at /ws/saveFeedback.php (POST), and GET /ws/feedback, what it took, as JSON;
- the images the data names, plain one-colour placeholders, at /images/<name>.
"""
import json
import os
import re
import struct
import sys
import uuid
import zlib
from datetime import datetime
from socketserver import ThreadingMixIn
from urllib.parse import parse_qs
from xml.sax.saxutils import escape
from xmlrpc.client import Fault
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer

NODE_LINK = "http://www.news-portal.example/node/"
SESSION_FAULT = 403
NOT_FOUND_FAULT = 404
EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[a-z]+$")

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
NEWS = sorted(DATA["news"], key=lambda n: n["date"], reverse=True)
AREAS = {a["id"]: a["name"] for a in DATA["areas"]}
SESSIONS = set()
FEEDBACK = []


def png(width, height, rgb):
    """A PNG of one colour."""
    row = b"\x00" + bytes(rgb) * width

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


def images():
    """Each image name the data holds, with its size and colour."""
    names = {}
    for n in NEWS:
        colour = DATA["colours"][n["area"] % len(DATA["colours"])]
        if n.get("image"):
            names["news-%d.png" % n["id"]] = (640, 360, colour)
            names["thumb-%d.png" % n["id"]] = (120, 120, colour)
        for name in re.findall(r'src="\{base\}/images/([^"]+)"', n["body"]):
            names[name] = (320, 180, colour)
    return names


IMAGES = images()


def check_session(sessid):
    if sessid not in SESSIONS:
        raise Fault(SESSION_FAULT, "Unknown session")


class Service:
    """The XML-RPC methods; every one but system.connect takes the session first."""

    def __init__(self, base):
        self.base = base

    def summary(self, n):
        item = {"id": n["id"], "title": n["title"], "subtitle": n["subtitle"], "link": NODE_LINK,
                "date": datetime.fromisoformat(n["date"])}
        if n.get("image"):
            item["image"] = "%s/images/news-%d.png" % (self.base, n["id"])
            item["thumbnail"] = "%s/images/thumb-%d.png" % (self.base, n["id"])
        return item

    def connect(self):
        sessid = uuid.uuid4().hex
        SESSIONS.add(sessid)
        return {"sessid": sessid}

    def logout(self, sessid):
        check_session(sessid)
        SESSIONS.discard(sessid)
        return True

    def latest_news(self, sessid, area, page, count):
        check_session(sessid)
        found = [n for n in NEWS if area == 0 or n["area"] == area]
        return [self.summary(n) for n in found[(page - 1) * count:page * count]]

    def search_news(self, sessid, keywords, page, count):
        check_session(sessid)
        words = keywords.casefold().split()
        found = [n for n in NEWS
                 if all(w in " ".join((n["title"], n["subtitle"], re.sub("<[^>]+>", " ", n["body"]))).casefold()
                        for w in words)]
        return [self.summary(n) for n in found[(page - 1) * count:page * count]]

    def news(self, sessid, nid, same_area, same_specialty):
        check_session(sessid)
        match = [n for n in NEWS if n["id"] == nid]
        if not match:
            raise Fault(NOT_FOUND_FAULT, "No news %d" % nid)
        n = match[0]
        item = self.summary(n)
        item.update(teaser=n["teaser"], body=n["body"].replace("{base}", self.base), specialties=n["specialties"])
        others = [o for o in NEWS if o["id"] != nid]
        related = [o for o in others if o["area"] == n["area"]][:same_area]
        related += [o for o in others if o not in related and set(o["specialties"]) & set(n["specialties"])][:same_specialty]
        item["related"] = [self.summary(o) for o in related]
        return item

    def health_areas(self, sessid):
        check_session(sessid)
        return [{"id": i, "name": name} for i, name in AREAS.items()]


def feed(base, kind, title):
    entries = []
    for item in DATA["infarmed"][kind]:
        entries.append("""  <entry>
    <title>%s</title>
    <link rel="alternate" href="%s/infarmed/%s/%d.html"/>
    <id>%s/infarmed/%s/%d</id>
    <dc:date>%s</dc:date>
  </entry>""" % (escape(item["title"]), base, kind, item["id"], base, kind, item["id"], item["date"]))
    return ("""<?xml version="1.0" encoding="UTF-8"?>
<feed xmlns="http://www.w3.org/2005/Atom" xmlns:dc="http://purl.org/dc/elements/1.1/">
  <title>%s</title>
%s
</feed>
""" % (title, "\n".join(entries))).encode("utf-8")


class Handler(SimpleXMLRPCRequestHandler):
    rpc_paths = ("/services/xmlrpc",)

    def send(self, code, body, content_type):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        base = self.server.base
        path = self.path.split("?")[0]
        page = re.match(r"^/infarmed/(alertas|noticias)/(\d+)\.html$", path)
        if path == "/infarmed/alertas.xml":
            self.send(200, feed(base, "alertas", "Infarmed - Alertas"), "application/atom+xml")
        elif path == "/infarmed/noticias.xml":
            self.send(200, feed(base, "noticias", "Infarmed - Notícias"), "application/atom+xml")
        elif page and any(i["id"] == int(page.group(2)) for i in DATA["infarmed"][page.group(1)]):
            item = [i for i in DATA["infarmed"][page.group(1)] if i["id"] == int(page.group(2))][0]
            html = "<html><body><h1>%s</h1><p>%s</p></body></html>" % (escape(item["title"]), item["date"][:10])
            self.send(200, html.encode("utf-8"), "text/html; charset=utf-8")
        elif path.startswith("/images/") and path[len("/images/"):] in IMAGES:
            self.send(200, png(*IMAGES[path[len("/images/"):]]), "image/png")
        elif path == "/ws/feedback":
            self.send(200, json.dumps(FEEDBACK).encode("utf-8"), "application/json")
        else:
            self.send(404, b"Not found", "text/plain")

    def do_POST(self):
        if self.path != "/ws/saveFeedback.php":
            return super().do_POST()
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        email = form.get("email", "")
        valid = all(form.get(k) for k in ("idProduct", "idCategory", "description")) and (not email or EMAIL.match(email))
        if valid:
            FEEDBACK.append(form)
        self.send(200 if valid else 400, b"OK" if valid else b"Refused", "text/plain")

    def log_message(self, format, *args):
        pass


class Server(ThreadingMixIn, SimpleXMLRPCServer):
    daemon_threads = True


def main():
    server = Server(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), requestHandler=Handler,
                    logRequests=False, allow_none=False)
    server.base = "http://127.0.0.1:%d" % server.server_address[1]
    service = Service(server.base)
    for name, method in (("system.connect", service.connect), ("user.logout", service.logout),
                         ("healthnews.getLatestNews", service.latest_news),
                         ("healthnews.searchNews", service.search_news),
                         ("healthnews.getNews", service.news),
                         ("healthnews.getHealthAreas", service.health_areas)):
        server.register_function(method, name)
    print("PORT %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
