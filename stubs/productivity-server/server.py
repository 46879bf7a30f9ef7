#!/usr/bin/env python3
"""Stand-in for the productivity tools server (the API ProductivityToolsApi calls), for tests and local runs.

GET /productivity_tools?lang=en_US@fr_FR answers {"categories": [{"title", "tools": [{"name", "description",
"url"}]}]} from tools.json, in the first asked language it has (by language code), else in English.
Usage: python3 server.py [port]   (default 8765, loopback only; prints "ready" once listening)
"""
import json, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "tools.json"), encoding="utf-8") as f:
    TOOLS = json.load(f)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/productivity_tools":
            self.send_error(404)
            return
        asked = parse_qs(url.query).get("lang", [""])[0].split("@")
        lang = next((code for code in (a.split("_")[0].lower() for a in asked) if code in TOOLS), "en")
        body = json.dumps({"categories": TOOLS[lang]}).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler)
print("ready", flush=True)
server.serve_forever()
