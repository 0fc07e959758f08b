#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here.

Answers every path of LeadApiService and CommonApiService with the envelope ApiResponse reads,
{"retcode", "code", "msg", "data"} (HTTP 200; retcode 200 on success; unknown paths HTTP 404).
Users, SMS codes and claimed accounts live in memory; games come from games.json, and every image
(/img/NAME.png) is placeholder.png. No SMS can be sent: codes are printed as `code PHONE CODE`.

    python3 stubs/game_server.py [--port 8080] [--switch-config FILE]
"""
import argparse, itertools, json, os, random, re, string, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "games.json"), encoding="utf-8") as fp:
    DATA = json.load(fp)
with open(os.path.join(HERE, "placeholder.png"), "rb") as fp:
    PNG = fp.read()
GAMES = {g["id"]: g for g in DATA["games"]}
USERS, CODES, RECORDS = {}, {}, {}  # phone -> user; phone -> last sent code; user id -> claims
IDS, LOCK = itertools.count(1), threading.Lock()
SWITCH_CONFIG = None
# Sort values ("type") of 60rL5vJwhnh5: 0 = default order (by id), 1 = hottest first (hot),
# 2 = newest first (create_time), 3 = best rated first (score).
SORTS = {0: lambda g: int(g["id"]), 1: lambda g: -g["hot"], 2: lambda g: -g["create_time"],
         3: lambda g: -float(g["score"])}

class Fail(Exception):
    """A refusal, answered with its retcode (never 200) and a Chinese msg."""
    def __init__(self, retcode, msg):
        super().__init__(msg)
        self.retcode = retcode

def need(f, *names):
    for n in names:
        if not f.get(n):
            raise Fail(400, "缺少参数：" + n)
    return [f[n] for n in names]

def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")

def img(host, name):
    return "http://%s/img/%s.png" % (host, name)

def game_out(g, host):
    return dict(g, titlepic=img(host, g["titlepic"]), photos=[img(host, p) for p in g["photos"]])

def cat_out(c, host):
    return dict(c, icon=img(host, c["icon"]))

def by_token(f, host=None):
    token, = need(f, "token")
    for u in USERS.values():
        if u["token"] == token:
            return u
    raise Fail(401, "登录已失效，请重新登录")

def check_code(phone, code):
    if not code or CODES.get(phone) != code:
        raise Fail(400, "验证码错误或已失效")

def logged_in(u):
    u["token"], u["update_time"] = uuid.uuid4().hex, now()
    return {"info": u}

def send_code(f, host):
    phone, = need(f, "phone")
    if not re.fullmatch(r"1[3-9]\d{9}", phone):
        raise Fail(400, "手机号格式错误")
    CODES[phone] = "%06d" % random.randrange(10 ** 6)
    print("code", phone, CODES[phone], flush=True)

def register(f, host):
    phone, password, code = need(f, "keyword", "password", "code")
    if phone in USERS:
        raise Fail(409, "该手机号已注册，请直接登录")
    check_code(phone, code)
    del CODES[phone]
    USERS[phone] = {"id": str(next(IDS)), "username": phone, "mobile": phone, "password": password,
                    "nickname": "用户" + phone[-4:], "real_name": "", "id_num": "", "avatar": "",
                    "xing_coin": 0, "create_time": now()}
    return logged_in(USERS[phone])

def login(f, host):
    phone, = need(f, "keyword")
    u = USERS.get(phone)
    if u is None:
        raise Fail(404, "用户不存在，请先注册")
    if f.get("code"):
        check_code(phone, f["code"])
        del CODES[phone]
    elif need(f, "password")[0] != u["password"]:
        raise Fail(403, "账号或密码错误")
    return logged_in(u)

def real_name(f, host):
    rn, ic = need(f, "rn", "ic")
    u = by_token(f)
    u["real_name"], u["id_num"], u["update_time"] = rn, ic, now()

def update_phone_password(f, host):
    """Finds the user by the phone that a sent sms_code belongs to (forgot password), else by
    token; applies new_password and new_mobile."""
    code, new_mobile, new_password = f.get("sms_code"), f.get("new_mobile"), f.get("new_password")
    if code:
        phone = next((p for p, c in CODES.items() if c == code and p in USERS), "")
        check_code(phone, code)
        u = USERS[phone]
    else:
        u = by_token(f)
    if not (new_mobile or new_password):
        raise Fail(400, "缺少参数：new_password 或 new_mobile")
    if USERS.get(new_mobile, u) is not u:
        raise Fail(409, "该手机号已被其他账号绑定")
    if code:
        del CODES[phone]
    if new_password:
        u["password"] = new_password
    if new_mobile:
        del USERS[u["username"]]
        u["username"] = u["mobile"] = new_mobile
        USERS[new_mobile] = u
    u["update_time"] = now()

def log_off(f, host):
    u = by_token(f)
    del USERS[u["username"]]
    RECORDS.pop(u["id"], None)

def switch_config(f, host):
    need(f, "version")
    try:
        with open(SWITCH_CONFIG or "", encoding="utf-8") as fp:
            config = json.load(fp)
    except FileNotFoundError:
        return {}
    if not isinstance(config, dict):
        raise Fail(500, "开关配置不是 JSON 对象")
    return config

def find_game(f, host):
    """GameLibraryModel: tj_list = the tj games, hot_list = the 10 hottest, banner_list = the 3
    hottest, score_top = the 10 best rated, tj_top = the 3 hottest tj games."""
    games = DATA["games"]
    hot = sorted(games, key=SORTS[1])
    tj = [g for g in games if g["tj"]]
    out = lambda gs: [game_out(g, host) for g in gs]
    return {"tj_list": out(tj), "hot_list": out(hot[:10]), "banner_list": out(hot[:3]),
            "score_top": out(sorted(games, key=SORTS[3])[:10]),
            "tj_top": out(sorted(tj, key=SORTS[1])[:3])}

def game_list(f, host):
    need(f, "page")
    try:
        sort, page, limit = (int(f.get(key) or default)
                             for key, default in (("type", 0), ("page", 1), ("limit", 20)))
    except ValueError:
        sort = page = limit = -1
    if sort not in SORTS or page < 1 or limit < 1:
        raise Fail(400, "参数错误：type、page 或 limit")
    types = []
    for c in DATA["types"]:
        games = sorted((g for g in DATA["games"] if g["type"] == c["type_name"]), key=SORTS[sort])
        games = games[(page - 1) * limit:page * limit]
        types.append(dict(cat_out(c, host), games=[game_out(g, host) for g in games]))
    return {"type_list": types}

def game_detail(f, host):
    gid, = need(f, "id")
    if gid not in GAMES:
        raise Fail(404, "游戏不存在")
    return {"game": game_out(GAMES[gid], host)}

def claim_account(f, host):
    """Hands out a new account/password for the game and records it for the user."""
    u = by_token(f)
    gid, = need(f, "id")
    if gid not in GAMES:
        raise Fail(404, "游戏不存在")
    g, chars = GAMES[gid], string.ascii_letters + string.digits
    record = {"titlepic": g["titlepic"], "game_name": g["title"], "time": now(),
              "game_type": g["type"], "description": g["smalltext"],
              "game_account": "gx%08d" % random.randrange(10 ** 8),
              "game_password": "".join(random.choice(chars) for _ in range(10)),
              "serverInfo": g["server_str"]}
    RECORDS.setdefault(u["id"], []).insert(0, record)
    return dict(record, titlepic=img(host, record["titlepic"]))

def account_records(f, host):
    """The user's claimed accounts, newest first, 20 a page ("page" counts from 1)."""
    records, page = RECORDS.get(by_token(f)["id"], []), int(f.get("page") or 1)
    return [dict(r, titlepic=img(host, r["titlepic"])) for r in records[(page - 1) * 20:page * 20]]

ROUTES = {"sRW2d7tHE9Jf": send_code, "user/register": register, "CW0Yeh9yYWmj": register,
          "lUpK0cOnoe35": login, "h6KKQkAu9CR4": login, "iyC8lJrsSpMZ": by_token,
          "LflUbBIl97tk": by_token, "vyKEhKgyljOT": by_token, "20KpZttxKdk4": real_name,
          "On4Zfm5qLUIH": update_phone_password, "b6mo8dEe1UIR": log_off,
          "pMsZnvG5s0Wm": log_off, "Nd5VlG1hhqzQ": log_off, "gzMIXcqoYp9z": switch_config,
          "fKMB47tZRu81": find_game, "60rL5vJwhnh5": game_list, "Tkz59ziQZl54": game_detail,
          "game/tag": lambda f, host: [cat_out(c, host) for c in DATA["types"]],
          "K4lke0ygj2KZ": claim_account, "X9YYbeAF1wWi": account_records}

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        path, status, kind = url.path.strip("/"), 200, "application/json; charset=utf-8"
        size = int(self.headers.get("Content-Length") or 0)
        fields = dict(parse_qsl(url.query + "&" + self.rfile.read(size).decode("utf-8"),
                                keep_blank_values=True))
        host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]
        if re.fullmatch(r"img/[\w-]+\.png", path):
            body, kind = PNG, "image/png"
        else:
            with LOCK:
                try:
                    if path not in ROUTES:
                        status = 404
                        raise Fail(404, "接口不存在")
                    retcode, msg, data = 200, "成功", ROUTES[path](fields, host)
                except Fail as e:
                    retcode, msg, data = e.retcode, str(e), None
                except Exception as e:
                    retcode, msg, data = 500, "服务器内部错误：%s" % e, None
                body = json.dumps({"retcode": retcode, "code": retcode, "msg": msg, "data": data},
                                  ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_POST = do_GET

    def log_message(self, *args):
        pass  # stdout holds only the lines tests read; no request log

def main():
    global SWITCH_CONFIG
    parser = argparse.ArgumentParser(description="Stand-in for the app's backend.")
    parser.add_argument("--port", type=int, default=8080, help="0 picks a free port")
    parser.add_argument("--switch-config", metavar="FILE",
                        help="JSON object answered by gzMIXcqoYp9z, read on each request")
    args = parser.parse_args()
    SWITCH_CONFIG = args.switch_config
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass

if __name__ == "__main__":
    main()
