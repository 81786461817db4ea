#!/usr/bin/env python3
"""Stand-in for the shop's PHP web service, which can't be had here.

It serves as the HTTP proxy of the test JVM on a loopback port: a plain request arrives with the
whole URL, an https one as CONNECT, which it answers and then speaks TLS on with a certificate for
the app's host names, made when it starts. Each answer is computed from the request and the data
in shop_data.json beside it; text goes out as UTF-8 JSON.

    shop_server.py start PORT DIR   make DIR/truststore.p12 (password changeit), start the server
                                    in the background and return; it stops when the process that
                                    called start ends.
"""
import base64
import hashlib
import json
import os
import ssl
import subprocess
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
HOSTS = ["shop.example", "www.shop.example", "promos.example", "company.example"]
DATA = {}
PICTURES = {}  # picture URL -> image file in stubs/


def text(language, table):
    """The entries of a language, English where it has none, newest first."""
    entries = DATA[table].get(language) or DATA[table]["en"]
    return sorted(entries, key=lambda e: e["datum"], reverse=True)


def customer(number):
    return next((c for c in DATA["customers"] if c["number"] == number), None)


def check_login(q):
    c = customer(q.get("user", ""))
    ok = c is not None and hashlib.md5(c["password"].encode()).hexdigest() == q.get("pwd")
    return {"success": 1 if ok else 0}


def get_news(q):
    return {"produkt": [{"news": text(q.get("language"), "news")}]}


def get_cert(q):
    return {"produkt": [{"blog": text(q.get("language"), "blog")}]}


def get_promos(q):
    return {"produkt": [{"blog": text(q.get("language"), "promos")}]}


def product_entry(pid, katid):
    p = DATA["products"][pid]
    return {"id": pid, "name": p["name"], "level": "4", "katid": katid, "bild": p["bild"]}


def get_category(q):
    """The level-1 categories; the subcategories of kat after it; the products of subkat after it."""
    tree = []
    for cat in DATA["categories"]:
        tree.append({"id": cat["id"], "name": cat["name"], "level": "1"})
        if cat["id"] != q.get("kat"):
            continue
        for sub in cat["subs"]:
            tree.append({"id": sub["id"], "name": sub["name"], "level": "2", "katid": cat["id"]})
            if sub["id"] == q.get("subkat"):
                tree += [product_entry(pid, sub["id"]) for pid in sub["products"]]
    return {"categories": tree}


def get_product(q):
    key = q.get("key", "").lower()
    return {"categories": [product_entry(pid, sub["id"]) for cat in DATA["categories"]
                           for sub in cat["subs"] for pid in sub["products"]
                           if key in DATA["products"][pid]["name"].lower()]}


def get_artikel_details(q):
    p = DATA["products"].get(q.get("kat_id"))
    if p is None:
        return {"produkt": []}
    number = base64.b64decode(q["kunu"]).decode() if "kunu" in q else None
    c = customer(number)
    discount = c["discount"] if c else 0

    def priced(item):
        item = dict(item)
        price = float(item.pop("price"))
        item.update(preis="%.2f" % (price * (100 - discount) / 100), preis1="%.2f" % price,
                    currsign="&euro;")
        return item

    variants = [priced(v) for v in p["variants"]]
    bullets = p["bullets"] + [""] * (8 - len(p["bullets"]))
    return {"produkt": [{
        "bezeichnung": p["name"], "desc": p["desc"], "bild": p["bild"],
        "lowestprice_text": min((v["preis"] for v in variants), key=float, default=""),
        "datenblatt": p["datenblatt"], "headline_full": p["headline_full"],
        "bullet": {str(i + 1): b for i, b in enumerate(bullets)},
        "variantenliste": variants, "zubehoerliste": [priced(a) for a in p["accessories"]]}]}


def reward(r):
    names = {c["id"]: c["name"] for c in DATA["bonus"]["categories"]}
    return {"id": r["id"], "name": r["name"], "title": r["title"], "point": r["point"],
            "category": r["category"], "category_text": names[r["category"]]}


def get_bonus(q):
    """type 1: the categories behind a first one for the top ten, the customer's points and the
    ten rewards redeemed most; type 2: the rewards of category cat_id."""
    rewards = DATA["bonus"]["rewards"]
    if q.get("type") == "2":
        return {"top10": [reward(r) for r in rewards if r["category"] == q.get("cat_id")]}
    c = customer(q.get("kunu"))
    top = sorted(rewards, key=lambda r: r["count"], reverse=True)[:10]
    return {"categories": [{"id": "0", "name": "Top 10"}] + DATA["bonus"]["categories"],
            "point": c["points"] if c else "0", "top10": [reward(r) for r in top]}


def get_imprint(q):
    contacts = {"kontakt_" + region: {"kontakt_%s_%s" % (region, k): v for k, v in fields.items()}
                for region, fields in DATA["contacts"].items()}
    return {"success": 1, "product": [contacts]}


ROUTES = {
    "/webshop/app/check_login.php": check_login,
    "/webshop/app/get_news.php": get_news,
    "/webshop/app/get_cert.php": get_cert,
    "/webshop/app/get_promos.php": get_promos,
    "/webshop/shop_app/get_category.php": get_category,
    "/webshop/shop_app/get_product.php": get_product,
    "/webshop/app/get_artikel_details.php": get_artikel_details,
    "/webshop/app/get_bonus.php": get_bonus,
    "/webshop/app/get_imprint.php": get_imprint,
}


def find_pictures(node, key=None):
    if isinstance(node, dict):
        for k, v in node.items():
            find_pictures(v, k)
    elif isinstance(node, list):
        for v in node:
            find_pictures(v, key)
    elif key in ("bild", "bild_big") and node:
        PICTURES[node] = os.path.join(HERE, "pix", "big.png" if key == "bild_big" else "small.png")


class Handler(BaseHTTPRequestHandler):
    tunnel = None  # host of a CONNECT tunnel

    def do_CONNECT(self):
        self.send_response(200, "Connection established")
        self.end_headers()
        self.wfile.flush()
        self.tunnel = self.path.split(":")[0]
        self.connection = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.close_connection = False
        while not self.close_connection:
            self.handle_one_request()

    def do_GET(self, form=""):
        url = self.path if self.tunnel is None else "https://" + self.tunnel + self.path
        parts = urlsplit(url)
        query = {k: v[0] for k, v in parse_qs(parts.query + "&" + form).items()}
        if parts.hostname in HOSTS and parts.path in ROUTES:
            self.reply(200, "application/json",
                       json.dumps(ROUTES[parts.path](query), ensure_ascii=False).encode("utf-8"))
        elif url in PICTURES:
            with open(PICTURES[url], "rb") as f:
                self.reply(200, "image/png", f.read())
        else:
            self.reply(404, "text/plain", b"not found")

    def do_POST(self):
        """A form in the body counts as the query."""
        self.do_GET(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())

    def reply(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        self.wfile.flush()

    def log_message(self, fmt, *args):
        sys.stderr.write("%s\n" % (fmt % args))


def make_certificate(folder):
    os.makedirs(folder, exist_ok=True)
    key, cert, store = (os.path.join(folder, n) for n in ("key.pem", "cert.pem", "truststore.p12"))
    names = ",".join("DNS:" + h for h in HOSTS)
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
                    "-keyout", key, "-out", cert, "-subj", "/CN=shop.example",
                    "-addext", "subjectAltName=" + names], check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "shop", "-file", cert,
                    "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit"],
                   check=True, capture_output=True)
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(cert, key)
    return tls


def start(port, folder):
    with open(os.path.join(HERE, "shop_data.json"), encoding="utf-8") as f:
        DATA.update(json.load(f))
    find_pictures(DATA)
    for r in DATA["bonus"]["rewards"]:
        PICTURES["http://shop.example/media/pix/bonus/%s.jpg" % r["id"]] = os.path.join(HERE, "pix", "small.png")
    tls = make_certificate(folder)
    for _ in range(50):  # an earlier run's server may still hold the port for a moment
        try:
            server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
            break
        except OSError:
            time.sleep(0.2)
    else:
        sys.exit("shop_server: port %d is taken" % port)
    server.tls = tls
    owner = os.getppid()
    if os.fork():
        return
    os.setsid()
    log = os.open(os.path.join(folder, "server.log"), os.O_WRONLY | os.O_CREAT | os.O_TRUNC)
    for fd in (0, 1, 2):
        os.dup2(log, fd)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    while True:  # stop when the process that called start ends
        try:
            os.kill(owner, 0)
        except ProcessLookupError:
            os._exit(0)
        time.sleep(1)


if __name__ == "__main__":
    if len(sys.argv) != 4 or sys.argv[1] != "start":
        sys.exit(__doc__)
    start(int(sys.argv[2]), sys.argv[3])
