#!/usr/bin/env python3
"""Small working replacement for the Grants.gov form search service, which cannot be had here.

It answers the requests of the grants service's FormSearchRestClient from the data file
forms.json beside it (forms, and the families of each form), 404 for what the file lacks:
  GET /api/v1/forms/{id}                      the form with that id
  GET /api/v1/forms?name={name}&version={v}   the form with that name and version
  GET /api/v1/forms/{id}/families             the families the form belongs to
  GET /api/v1/health                          200
Standard library only. Usage: python3 stubs/form_search_stub.py [port]   (default 8092)
"""
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "forms.json")) as data:
    DATA = json.load(data)
FAMILIES = {family["id"]: family for family in DATA["families"]}


def form_by_id(form_id):
    return next((form for form in DATA["forms"] if form["id"] == form_id), None)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        match = re.fullmatch(r"/api/v1/forms/(\d+)(/families)?", url.path)
        if url.path == "/api/v1/health":
            self.answer({"status": "UP"})
        elif url.path == "/api/v1/forms":
            self.answer(next((form for form in DATA["forms"]
                              if form["name"] == query.get("name") and form["version"] == query.get("version")), None))
        elif match and match.group(2):
            form = form_by_id(int(match.group(1)))
            self.answer(form and [FAMILIES[family_id] for family_id in form["familyIds"]])
        elif match:
            self.answer(form_by_id(int(match.group(1))))
        else:
            self.answer(None)

    def answer(self, found):
        body = json.dumps(found).encode() if found is not None else b""
        self.send_response(200 if found is not None else 404)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8092
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
