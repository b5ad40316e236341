#!/usr/bin/env python3
"""Plain stand-in for the Pelvizo sign-in (auth) service; it is not the real service.

It only lets the grants service run on this machine: GET /api/v1/users/current answers the user
of a bearer token from the small list below (an empty answer for any other token, which the
service reads as no user), and GET /cor/main/api/v1/health/integrity answers 200.
Standard library only. Usage: python3 stubs/auth_stub.py [port]   (default 8091)
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

USERS = {
    "dev-token": {"id": "1", "username": "dev", "email": "dev@localhost"},
    "pi-token": {"id": "2", "username": "pi", "email": "pi@localhost"},
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = self.path.split("?", 1)[0]
        if path == "/cor/main/api/v1/health/integrity":
            self.answer(200, b'{"status":"UP"}')
        elif path == "/api/v1/users/current":
            header = self.headers.get("Authorization", "")
            token = header[len("Bearer "):] if header.startswith("Bearer ") else ""
            user = USERS.get(token)
            self.answer(200, json.dumps(user).encode() if user else b"")
        else:
            self.answer(404, b"")

    def answer(self, status, body):
        self.send_response(status)
        if body:
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8091
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
