#!/usr/bin/env python3
"""Stand-in for the internet provider's customer portal, which can't be had here.

It answers the actions that com.solsanor.classes.Config posts (form fields, UTF-8) from its own
state, loaded at start from portal.json beside it: users with their client, service, product,
netbill, reserved product, temporary packages, traffic log and events; the product lists with
their cycles and prices; gateways, discount codes and invoices. Invoices that it creates stay
unpaid; its payment page (GET /pay) only shows the invoice.

    python3 stubs/portal.py [port]      # 8080 by default, 0 for a free one; prints the port
"""
import datetime
import hashlib
import html
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

NOT_OFFERED = "این سرویس برای شما ارائه نمی شود"
STATUS = {"Paid": "پرداخت شده", "Unpaid": "پرداخت نشده", "Cancelled": "لغو شده"}
KINDS = {"renew": "تمدید", "change": "تغییر", "reserve": "رزرو"}


class Portal:
    def __init__(self, data):
        self.data = data
        self.users = {u["username"]: u for u in data["users"]}
        self.tokens = {}
        self.hashes = set()
        self.lock = threading.Lock()

    # -- helpers -------------------------------------------------------------------------------
    def user_of(self, f):
        name = self.tokens.get(f.get("token", ""))
        if name is None:
            raise Refused("نشست شما معتبر نیست، دوباره وارد شوید")
        return self.users[name]

    def service_user(self, f):
        user = self.user_of(f)
        if f.get("serviceid") != user["service"]["id"]:
            raise Refused("سرویس پیدا نشد")
        return user

    def open_invoice(self, user):
        for inv in self.data["invoices"]:
            if inv["serviceid"] == user["service"]["id"] and inv.get("app") and inv["status"] == "Unpaid":
                return inv
        return None

    def offered(self, user, name):
        inv = self.open_invoice(user)
        if inv is not None:
            return {"Faultcode": "5", "invoiceid": inv["id"]}
        if name not in user["offers"]:
            return {"result": "Error", "Message": NOT_OFFERED}
        return None

    @staticmethod
    def find(items, key, value):
        for item in items:
            if item[key] == value:
                return item
        raise Refused("پیدا نشد: " + str(value))

    def gateway(self, name):
        return self.find(self.data["gateways"], "name", name)

    def discounted(self, price, code):
        percent = self.data["discounts"].get(code.strip(), 0) if code else 0
        return int(price) * (100 - percent) // 100

    def invoice(self, user, kind, amount, gateway):
        number = max([int(i["id"]) for i in self.data["invoices"]] + [1000]) + 1
        inv = {"id": str(number), "serviceid": user["service"]["id"], "amount": str(amount), "balance": str(amount),
               "date": datetime.date.today().isoformat(), "datepaid": "0000-00-00", "number": "INV-%d" % number,
               "status": "Unpaid", "type": kind, "gateway": gateway["title"], "app": True}
        self.data["invoices"].append(inv)
        return inv["id"]

    @staticmethod
    def in_range(stamp, f):
        day = datetime.date.fromisoformat(stamp.split(" ")[0])
        y, m, d = (int(p) for p in f["from"].split("-"))
        start = datetime.date(y, m, d)
        y, m, d = (int(p) for p in f["to"].split("-"))
        return start <= day <= datetime.date(y, m, d)

    def product(self, pid):
        return self.find(self.data["products"], "id", pid)

    # -- actions -------------------------------------------------------------------------------
    def login(self, f):
        user = self.users.get(f.get("username", ""))
        if user is None or user["password"] != f.get("password"):
            return {"result": "Error", "Message": "نام کاربری یا رمز عبور اشتباه است"}
        token = secrets.token_hex(16)
        self.tokens[token] = user["username"]
        product = self.product(user["service"]["productid"])
        return {"result": "Success", "token": token, "Client": user["client"],
                "Service": {k: user["service"][k] for k in ("id", "status", "total_days")},
                "Product": {"name": product["name"], "kind": product["kind"]},
                "Netbill": user["netbill"], "Reserved": {"name": user["reserved"]}}

    def removetoken(self, f):
        if self.tokens.get(f.get("token", "")) != f.get("username"):
            return {"result": "Error"}
        del self.tokens[f["token"]]
        return {"result": "success"}

    def bills(self, f):
        user = self.service_user(f)
        rows = []
        for inv in self.data["invoices"]:
            if inv["serviceid"] == user["service"]["id"]:
                row = {k: inv[k] for k in ("id", "amount", "balance", "date", "datepaid", "number", "type")}
                row["status"] = '<span class="%s">%s</span>' % (inv["status"].lower(), STATUS[inv["status"]])
                rows.append(row)
        return {"Invoices": rows}

    def tempshow(self, f):
        return {"date": self.service_user(f)["temps"]}

    def limited(self, f):
        user = self.service_user(f)
        if user["service"]["status"] == "Active" or user.get("limited_used"):
            return {"result": "Error"}
        user["service"]["status"] = "Active"
        user["limited_used"] = True
        return {"result": "Success"}

    def events(self, f):
        return [e for e in self.user_of(f)["events"] if self.in_range(e["event_datetime"], f)]

    def trafics(self, f):
        return [t for t in self.user_of(f)["trafics"] if self.in_range(t["cmlog_start_time"], f)]

    def gateways(self, f):
        self.service_user(f)
        return {"gateways": self.data["gateways"]}

    def products(self, f):
        return self.offered(self.service_user(f), "products") or {
            "Products": [{"id": p["id"], "name": p["name"]} for p in self.data["products"]]}

    def upgradeproducts(self, f):
        user = self.service_user(f)
        rank = self.product(user["service"]["productid"])["rank"]
        return self.offered(user, "upgradeproducts") or {
            "data": [{"id": p["id"], "name": p["name"]} for p in self.data["products"] if p["rank"] > rank]}

    def magicproducts(self, f):
        return self.offered(self.service_user(f), "magicproducts") or {"Products": self.data["magicproducts"]}

    def volumeproducts(self, f):
        return self.offered(self.service_user(f), "volumeproducts") or {"Products": self.data["volumeproducts"]}

    def cycles(self, f):
        self.service_user(f)
        return {"cycle": self.product(f["productid"])["cycles"], "gateway": self.data["gateways"]}

    def addbill(self, f):
        user = self.service_user(f)
        product = self.product(f["productid"])
        cycle = self.find(product["cycles"], "name", f["cycle"])
        kind = "%s %s - %s" % (KINDS[f["type"]], product["name"], cycle["lang"])
        amount = self.discounted(cycle["price"], f.get("discount"))
        return {"result": "success", "invoiceid": self.invoice(user, kind, amount, self.gateway(f["gateway"]))}

    def upgrade_price(self, user, f):
        current = self.product(user["service"]["productid"])
        new = self.product(f["productid"])
        cycle = self.find(new["cycles"], "name", f["cycle"])
        old = self.find(current["cycles"], "name", f["cycle"])
        return new, cycle, max(0, int(cycle["price"]) - int(old["price"]))

    def calcupgrade(self, f):
        new, cycle, price = self.upgrade_price(self.service_user(f), f)
        return {"result": "success", "data": {"newproductid": new["id"], "newproductname": new["name"],
                                              "newproductbillingcycle": cycle["name"], "price": str(price)}}

    def addupgrade(self, f):
        user = self.service_user(f)
        new, cycle, price = self.upgrade_price(user, f)
        kind = "ارتقا به %s - %s" % (new["name"], cycle["lang"])
        amount = self.discounted(price, f.get("discount"))
        return {"result": "success", "invoiceid": self.invoice(user, kind, amount, self.gateway(f["gateway"]))}

    def add_package(self, f, listname, label):
        user = self.service_user(f)
        item = self.find(self.data[listname], "id", f["productid"])
        amount = self.discounted(item["price"], f.get("discount"))
        invoiceid = self.invoice(user, label + " " + item["name"], amount, self.gateway(f["gateway"]))
        return {"result": "success", "data": {"invoiceid": invoiceid}}

    def addvolume(self, f):
        return self.add_package(f, "volumeproducts", "خرید حجم")

    def addmagic(self, f):
        return self.add_package(f, "magicproducts", "شارژ شگفت انگیز")

    def removeinvoice(self, f):
        user = self.service_user(f)
        inv = self.find(self.data["invoices"], "id", f["invoiceid"])
        if inv["serviceid"] != user["service"]["id"] or inv["status"] != "Unpaid":
            return {"result": "Error"}
        inv["status"] = "Cancelled"
        return {"result": "success"}

    def addons(self, f):
        user = self.service_user(f)
        fault = self.open_invoice(user)
        if fault is not None:
            return {"Faultcode": "5", "invoiceid": fault["id"]}
        offered = "addons" in user["offers"]
        return {"list": {"p" + a["id"]: {"id": a["id"], "name": a["name"]} for a in self.data["addons"] if offered}}

    def addonoptions(self, f):
        self.service_user(f)
        addon = self.find(self.data["addons"], "id", f["productid"])
        return {"options": [{"id": o["id"], "name": o["name"]} for o in addon["options"]],
                "gatewaytext": self.data["gateways"]}

    def addon_option(self, f):
        return self.find(self.find(self.data["addons"], "id", f["productid"])["options"], "id", f["optionid"])

    def addonprice(self, f):
        self.service_user(f)
        return {"hash": self.addon_option(f)["price"]}

    def addaddon(self, f):
        user = self.service_user(f)
        option = self.addon_option(f)
        addon = self.find(self.data["addons"], "id", f["productid"])
        amount = self.discounted(option["price"], f.get("discount"))
        kind = "%s - %s" % (addon["name"], option["name"])
        return {"result": "success", "invoiceid": self.invoice(user, kind, amount, self.gateway(f["gateway"]))}

    def hash(self, f):
        self.user_of(f)
        value = secrets.token_hex(16)
        self.hashes.add(value)
        return {"hash": value}

    def passhash(self, f):
        self.user_of(f)
        return {"hash": password_hash(f.get("password", ""))}

    def pay(self, q):
        inv = next((i for i in self.data["invoices"] if i["id"] == q.get("invoiceid")), None)
        owner = next((u for u in self.data["users"] if inv and u["service"]["id"] == inv["serviceid"]), None)
        if owner is None or q.get("hash") not in self.hashes or q.get("phash") != password_hash(owner["password"]):
            return 403, "<p>دسترسی به این فاکتور ممکن نیست</p>"
        self.hashes.discard(q["hash"])
        return 200, ("<h1>فاکتور %s</h1><p>%s</p><p>مبلغ: %s ریال</p><p>درگاه: %s</p><p>وضعیت: %s</p>" % tuple(
            html.escape(str(v)) for v in (inv["number"], inv["type"], inv["amount"], inv.get("gateway", ""),
                                           STATUS[inv["status"]])))


class Refused(Exception):
    pass


def password_hash(password):
    return hashlib.sha256(password.encode("utf-8")).hexdigest()


ACTIONS = {"login", "removetoken", "bills", "tempshow", "limited", "events", "trafics", "gateways", "products",
           "upgradeproducts", "magicproducts", "volumeproducts", "cycles", "addbill", "calcupgrade", "addupgrade",
           "addvolume", "addmagic", "removeinvoice", "addons", "addonoptions", "addonprice", "addaddon", "hash",
           "passhash"}


def handler(portal):
    class Handler(BaseHTTPRequestHandler):
        def send(self, code, body, kind):
            data = body.encode("utf-8")
            self.send_response(code)
            self.send_header("Content-Type", kind + "; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_POST(self):
            action = urlparse(self.path).path.strip("/")
            length = int(self.headers.get("Content-Length", 0))
            form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
            if action not in ACTIONS:
                return self.send(404, json.dumps({"result": "Error", "Message": "unknown action"}), "application/json")
            with portal.lock:
                try:
                    answer = getattr(portal, action)(form)
                except Refused as e:
                    answer = {"result": "Error", "Message": str(e)}
                except (KeyError, ValueError) as e:
                    answer = {"result": "Error", "Message": "bad request: %s" % e}
            self.send(200, json.dumps(answer, ensure_ascii=False), "application/json")

        def do_GET(self):
            url = urlparse(self.path)
            if url.path != "/pay":
                return self.send(404, "<p>not found</p>", "text/html")
            with portal.lock:
                code, page = portal.pay({k: v[0] for k, v in parse_qs(url.query).items()})
            self.send(code, '<html dir="rtl"><meta charset="utf-8"><body>%s</body></html>' % page, "text/html")

        def log_message(self, *args):
            pass

    return Handler


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "portal.json"), encoding="utf-8") as f:
        portal = Portal(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", port), handler(portal))
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
