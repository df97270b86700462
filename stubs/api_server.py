#!/usr/bin/env python3
"""Stand-in for the shop's HTTP API, for development and tests: not the shop's server.

It serves the calls that taldelio.ApiConnection makes, on 127.0.0.1 at the port given
(default 8080). Its data comes from seed.json beside it (or the file given as second
argument); every change stays in memory while it runs. Each request is logged on stderr.
"""
import json
import re
import sys
import time
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


class Shop:
    def __init__(self, seed):
        self.users = seed["users"]
        self.products = {p["sku"]: p for p in seed["products"]}
        self.lines = seed["packing_lines"]
        self.rides = seed["rides"]
        self.next_box_id = 1
        for ride in self.rides:
            for delivery in ride["deliveries"]:
                delivery.setdefault("boxes", [])
                delivery["customer"].setdefault("notices", [])
                delivery["order"] = {"line_items": [self.new_item(i) for i in delivery.pop("line_items")]}
                self.reprice(delivery["order"])

    def new_item(self, seed_item):
        item = dict(seed_item)
        product = self.products[item["sku"]]
        for key in ("name", "unit", "variant_id", "is_balancing", "unit_can_calculation",
                    "packing_warn_offset_quantity", "packing_limit_offset_quantity"):
            item[key] = product[key]
        item["ordered_quantity"] = item["quantity"]
        item["full_quantity"] = item["ordered_full_quantity"] = item["quantity"] * product["offer_value"]
        item["total"] = item["ordered_price"] = round(item["quantity"] * product["offer_price"], 2)
        for key in ("packed_at", "last_packing_station_id", "parent", "packed_for"):
            item.setdefault(key, None)
        item.setdefault("notices", [])
        return item

    @staticmethod
    def reprice(order):
        items = order["line_items"]
        order["total"] = round(sum(i["total"] for i in items), 2)
        order["ordered_total"] = round(sum(i["ordered_price"] for i in items), 2)
        # A sortiment's price is that of its items.
        for item in items:
            if item["parent"]:
                children = [i for i in items if i["parent"] and i["parent"]["id"] == item["parent"]["id"]]
                item["parent"]["ordered_price"] = round(sum(i["ordered_price"] for i in children), 2)
                item["parent"]["total"] = round(sum(i["total"] for i in children), 2)

    # look-ups

    def user(self, token):
        for user in self.users:
            if token and user["spree_api_key"] == token:
                return user
        raise ApiError(401, "invalid token")

    def find(self, things, thing_id, what):
        for thing in things:
            if str(thing["id"]) == str(thing_id):
                return thing
        raise ApiError(404, what + " not found")

    def deliveries(self):
        return [d for ride in self.rides for d in ride["deliveries"]]

    def attached_ride_ids(self):
        return {ride_id for line in self.lines for ride_id in line["ride_ids"]}

    @staticmethod
    def ride_summary(ride):
        return {k: ride[k] for k in ("id", "name", "delivery_date")}

    def line_json(self, line):
        rides = [self.ride_summary(self.find(self.rides, i, "ride")) for i in line["ride_ids"]]
        return dict({k: line[k] for k in ("id", "name", "packing_stations")}, rides=rides)

    @staticmethod
    def to_pack_at(item, station_id):
        return (item["packed_at"] is None and station_id in item["packing_station_ids"]
                and item["last_packing_station_id"] != station_id)

    # the calls

    def login(self, body, query):
        for user in self.users:
            if user["email"] == body.get("email") and user["password"] == body.get("password"):
                return {"user": {k: user[k] for k in ("id", "email", "spree_api_key")}}
        raise ApiError(401, "wrong email or password")

    def packing_lines(self, body, query):
        return {"packing_lines": [self.line_json(line) for line in self.lines]}

    def rides_to_pack(self, body, query):
        attached = self.attached_ride_ids()
        return {"rides": [self.ride_summary(r) for r in self.rides if r["id"] not in attached and any(
            i["packed_at"] is None for d in r["deliveries"] for i in d["order"]["line_items"])]}

    def attach_rides(self, body, query, line_id):
        line = self.find(self.lines, line_id, "packing line")
        ride_ids = [self.find(self.rides, i, "ride")["id"] for i in body["ride_ids"]]
        for other in self.lines:
            other["ride_ids"] = [i for i in other["ride_ids"] if i not in ride_ids]
        line["ride_ids"] += ride_ids
        return {"packing_line": self.line_json(line)}

    def detach_rides(self, body, query, line_id):
        line = self.find(self.lines, line_id, "packing line")
        ride_ids = [self.find(self.rides, i, "ride")["id"] for i in body["ride_ids"]]
        line["ride_ids"] = [i for i in line["ride_ids"] if i not in ride_ids]
        return {"packing_line": self.line_json(line)}

    def demand(self, body, query, line_id, station_id):
        line = self.find(self.lines, line_id, "packing line")
        station_id = self.find(line["packing_stations"], station_id, "packing station")["id"]
        ride_ids = line["ride_ids"]
        if "ride_id" in query:
            ride_ids = [self.find(self.rides, query["ride_id"], "ride")["id"]]
        demands = {}
        for ride_id in ride_ids:
            for delivery in self.find(self.rides, ride_id, "ride")["deliveries"]:
                for item in delivery["order"]["line_items"]:
                    if not self.to_pack_at(item, station_id):
                        continue
                    product = self.products[item["sku"]]
                    demand = demands.setdefault(item["sku"], {
                        "name": product["name"], "sku": product["sku"], "variant_id": product["variant_id"],
                        "unit": product["unit"], "quantity": 0, "full_quantity": 0,
                        "offer_price": product["offer_price"], "offer_value": product["offer_value"],
                        "unit_can_calculation": product["unit_can_calculation"], "has_multiple_stations": False})
                    demand["quantity"] += item["quantity"]
                    demand["full_quantity"] += item["full_quantity"]
                    demand["has_multiple_stations"] |= len(item["packing_station_ids"]) > 1
        return {"demands": list(demands.values())}

    def ride(self, body, query, ride_id):
        return {"ride": self.find(self.rides, ride_id, "ride")}

    def attach_box(self, body, query, ean):
        holder = next((d for d in self.deliveries() if any(b["ean"] == ean for b in d["boxes"])), None)
        if body["delivery_id"] == 0:
            # a box scanned at a later station: the delivery it was packed for
            if holder is None:
                raise ApiError(404, "box not attached to any delivery")
            delivery = holder
        else:
            delivery = self.find(self.deliveries(), body["delivery_id"], "delivery")
            if holder is None:
                delivery["boxes"].append({"id": self.next_box_id, "ean": ean})
                self.next_box_id += 1
            elif holder is not delivery:
                raise ApiError(422, "box belongs to another delivery")
        box = next(b for b in delivery["boxes"] if b["ean"] == ean)
        return {"box": box, "delivery": delivery}

    def release_box(self, body, query, ean):
        for delivery in self.deliveries():
            for box in delivery["boxes"]:
                if box["ean"] == ean:
                    delivery["boxes"].remove(box)
                    return {"box": box, "delivery": delivery}
        raise ApiError(404, "box not found")

    def update_line_item(self, body, query, item_id):
        for delivery in self.deliveries():
            for item in delivery["order"]["line_items"]:
                if str(item["id"]) == item_id:
                    return self.pack(delivery, item, body)
        raise ApiError(404, "line item not found")

    def pack(self, delivery, item, body):
        station_id = body["packing_station_id"]
        weight_kg = body["weight_in_gramms"] / 1000
        if body["sku"] != item["sku"]:
            product = self.products.get(body["sku"])
            if product is None:
                raise ApiError(422, "unknown sku")
            for key in ("sku", "name", "variant_id"):
                item[key] = product[key]
        item["last_packing_station_id"] = station_id
        item["time_to_pack"] = body["time_to_pack"]
        item["weight_in_gramms"] = body["weight_in_gramms"]
        if not body["skip_item"]:
            item["packed_at"] = time.strftime("%Y-%m-%dT%H:%M:%S")
            if item["is_balancing"]:
                item["full_quantity"] = round(weight_kg, 3)
                item["total"] = round(item["ordered_price"] * weight_kg / item["ordered_full_quantity"], 2)
        self.reprice(delivery["order"])
        if all(i["packed_at"] for i in delivery["order"]["line_items"]):
            delivery["state"] = "packed"
        return {"delivery": delivery}


ROUTES = [
    ("POST", r"/api/users/login", Shop.login, False),
    ("GET", r"/api/packing_lines", Shop.packing_lines, True),
    ("GET", r"/api/rides", Shop.rides_to_pack, True),
    ("POST", r"/api/packing_lines/(\d+)/attach_rides", Shop.attach_rides, True),
    ("POST", r"/api/packing_lines/(\d+)/detach_rides", Shop.detach_rides, True),
    ("GET", r"/api/packing_lines/(\d+)/packing_stations/(\d+)/demand", Shop.demand, True),
    ("GET", r"/api/rides/(\d+)", Shop.ride, True),
    ("PUT", r"/api/boxes/(\d+)", Shop.attach_box, True),
    ("PUT", r"/api/boxes/(\d+)/release", Shop.release_box, True),
    ("PUT", r"/api/line_items/(\d+)", Shop.update_line_item, True),
]


class Handler(BaseHTTPRequestHandler):
    shop = None

    def handle_call(self, method):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            body = {}
            if method != "GET":
                body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            for route_method, pattern, call, needs_token in ROUTES:
                match = re.fullmatch(pattern, url.path)
                if match and route_method == method:
                    if needs_token:
                        self.shop.user(query.get("token") if method == "GET" else body.get("token"))
                    self.answer(200, call(self.shop, body, query, *match.groups()))
                    return
            raise ApiError(404, "no such call")
        except ApiError as e:
            self.answer(e.status, {"errors": str(e)})
        except (ValueError, KeyError, TypeError) as e:
            self.answer(400, {"errors": "bad request: %r" % e})

    def answer(self, status, payload):
        data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def do_PUT(self):
        self.handle_call("PUT")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    seed = sys.argv[2] if len(sys.argv) > 2 else __file__.rsplit("/", 1)[0] + "/seed.json"
    with open(seed, encoding="utf-8") as f:
        Handler.shop = Shop(json.load(f))
    server = HTTPServer(("127.0.0.1", port), Handler)
    print("shop API stand-in on http://127.0.0.1:%d" % port, file=sys.stderr, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
