#!/usr/bin/env python3
"""Stand-in server for the app's backend and the SDK's servers (Python 3 standard library only).

It answers every host of hosts.txt over HTTPS on one port (127.0.0.1:443 by default). The JVM under test finds it
through -Djdk.net.hosts.file (each name -> 127.0.0.1) and trusts its certificate through -Djavax.net.ssl.trustStore;
both files are made by --setup. State lives in memory, seeded from data/*.json, and every answer is computed from
the request and that state: users (tsid, one-time token, MySS, read notices, car-wash card, QR payments), the SDK's
registrations (popinfo_id <-> token, segments, delivered messages, events, customer-id links).

    python3 server.py --setup DIR                     hosts, cert.pem, key.pem, truststore.jks (password changeit)
    python3 server.py --cert C --key K [--port 443]   serve; --set app.maintenance=true overrides a data value
                                                      (a list item by its index: sdk.segments.1.values.1.is_default=true)

Envelopes: the app's API answers {"error": 0, "body": {...}} or, on an error, HTTP N with {"error": N, "message":
...}; with "maintenance" set in data/app.json it answers 503 (getAppVer reports maintenance instead). The SDK's API
answers HTTP 200 with {"status": "OK", "result": {...}} or {"status": "NG", "result": {"ecode": ..., "error": {"en":
..., "ja": ...}}}. The ID link answers by status code only (201/409/404 on add, 200/404 on remove).
"""
import argparse
import datetime
import fnmatch
import hashlib
import html
import json
import os
import re
import secrets
import socket
import ssl
import struct
import subprocess
import sys
import threading
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_DIR = os.path.join(HERE, 'data')

# Host patterns (fnmatch) of each service; the names themselves are listed in hosts.txt.
FUNC = 'api-func.*'
UNION = 'api-union.*'
QR = 'api.*.example'
BANNER = 'banner-master*.storage.example'
IMAGES = (BANNER, 'cdn-coupon.*')
SDK_USERS = 'users.sdk-service.example'
SDK_LOCATION = 'location.sdk-service.example'
SDK_EVENTS = 'events.sdk-service.example'
PUSH_USERS = 'users.pushservice.example'
PUSH_STATIC = 'static.push-service.example'
CLICK = 'click.redirect.example'
IDLINK = 'idlink.sdk-service.example'

LOCK = threading.Lock()
DATA = {}
STATE = {}


def host_names():
    names = []
    for line in open(os.path.join(HERE, 'hosts.txt'), encoding='utf-8'):
        line = line.split('#', 1)[0].strip()
        if line:
            names.append(line)
    return names


def load_data(settings):
    for name in os.listdir(DATA_DIR):
        if name.endswith('.json'):
            with open(os.path.join(DATA_DIR, name), encoding='utf-8') as f:
                DATA[name[:-5]] = json.load(f)
    for setting in settings:
        key, value = setting.split('=', 1)
        try:
            value = json.loads(value)
        except ValueError:
            pass
        target = DATA
        parts = key.split('.')
        for part in parts[:-1]:
            target = target[int(part)] if isinstance(target, list) else target[part]
        target[parts[-1]] = value
    STATE.update(users={}, payments={}, wash_codes={}, registrations={}, links={}, clicks={})


# ---------------------------------------------------------------------------------------------------------------
# Helpers

def now():
    return datetime.datetime.now()


def fmt(moment, pattern='%Y/%m/%d %H:%M:%S'):
    return moment.strftime(pattern)


def digits(count):
    return ''.join(secrets.choice('0123456789') for _ in range(count))


def digest(*parts, length=12):
    return hashlib.sha256('/'.join(str(p) for p in parts).encode('utf-8')).hexdigest()[:length]


def find_ss(code=None, scd=None):
    for ss in DATA['ss']:
        if (code is not None and ss['code'] == code) or (scd is not None and ss['scd'] == scd):
            return ss
    return None


def png(width, height, rgb):
    """A solid-colour PNG with a white band across it."""
    rows = []
    for y in range(height):
        colour = bytes([255, 255, 255]) if height // 3 <= y < height // 3 + max(1, height // 10) else bytes(rgb)
        rows.append(b'\x00' + colour * width)

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    header = struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', header) + chunk(b'IDAT', zlib.compress(b''.join(rows)))
            + chunk(b'IEND', b''))


class Response:
    def __init__(self, status, body=b'', content_type='application/json; charset=utf-8', headers=None):
        self.status = status
        self.body = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.content_type = content_type
        self.headers = headers or {}


def app_ok(body):
    return Response(200, {'error': 0, 'body': body})


def app_error(code, message):
    return Response(code, {'error': code, 'message': message})


def sdk_ok(result):
    return Response(200, {'status': 'OK', 'result': result})


def sdk_error(ecode, en, ja):
    return Response(200, {'status': 'NG', 'result': {'ecode': ecode, 'error': {'en': en, 'ja': ja}}})


class Request:
    def __init__(self, method, host, path, query, headers, raw):
        self.method, self.host, self.path, self.query, self.headers, self.raw = method, host, path, query, headers, raw
        self.body = {}
        text = raw.decode('utf-8', 'replace')
        if text.strip():
            try:
                self.body = json.loads(text)
            except ValueError:
                self.body = {k: v[0] for k, v in urllib.parse.parse_qs(text, keep_blank_values=True).items()}

    def header(self, name):
        return self.headers.get(name, '')


# ---------------------------------------------------------------------------------------------------------------
# The app's backend: users

def new_user(popinfo_id):
    defaults = DATA['app']['new_user']
    user = dict(defaults)
    user.update(tsid=digits(16), otoken=secrets.token_hex(16), authid='A' + secrets.token_hex(8),
                popinfo_id=popinfo_id or '', qr_code=digits(16), best=None, myss=[], read=set(),
                created=now(), first_coupon_used=False, carwash=None, inspections=list(defaults['inspections']))
    user['b_cleID'] = '' if user['the_card'] == '000' else 'B' + digits(12)
    STATE['users'][user['tsid']] = user
    return user


def auth(tsid, otoken):
    """(user, None) for a known tsid with its current one-time token, else (None, the error answer)."""
    user = STATE['users'].get(tsid)
    if user is None:
        return None, app_error(401, 'TSIDが不正です。(%s)' % tsid)
    if user['otoken'] != otoken:
        return None, app_error(401, 'ワンタイムトークンの有効期限が切れています。')
    return user, None


def auth_by_id(req):
    authid = req.header('APP-USERS-AUTH-ID')
    for user in STATE['users'].values():
        if user['authid'] == authid:
            return user, None
    return None, app_error(401, '認証IDが不正です。')


def get_app_ver(req):
    return Response(200, {'android': DATA['app']['android_version'], 'maintenance': bool(DATA['app']['maintenance']),
                          'privacy_policy_changes_version': DATA['app']['privacy_policy_changes_version']})


def start_app(req):
    tsid = str(req.body.get('tsid') or '')
    popinfo_id = req.body.get('popinfo_id') or req.body.get('dtoken') or ''
    if str(req.body.get('os', '')) != '1':
        return app_error(400, 'OS区分が不正です。')
    if tsid == '':
        user = new_user(popinfo_id)
    else:
        user = STATE['users'].get(tsid)
        if user is None:
            return app_error(401, 'TSIDが不正です。(%s)' % tsid)
        user['otoken'] = secrets.token_hex(16)
        if popinfo_id and popinfo_id != 'null':
            user['popinfo_id'] = popinfo_id
    return app_ok({'tsid': user['tsid'], 'otoken': user['otoken'], 'myssstatus': 1 if user['best'] else 0,
                   'cstmstatus': 0 if user['the_card'] == '000' else 1})


def users_info(req):
    user, error = auth(req.header('APP-USERS-INTEC-TSID'), req.header('APP-USERS-INTEC-OTOKEN'))
    if error:
        return error
    return app_ok({'id': {'authid': user['authid'], 'tsid': user['tsid'], 'popinfoId': user['popinfo_id'],
                          'b_cleID': user['b_cleID'], 'qr_code': user['qr_code']},
                   'the_card': {'type': user['the_card']}, 'login': {'state': user['login']},
                   'take_over': {'state': user['take_over']}, 'qr_pay': {'state': user['qr_pay']}})


def myss_change(req, kind):
    """procdiv 0 registers, 1 changes the best MySS (mysskbn 0 or 1); status 0 done, 2 already the best MySS,
    3 registered but the SS is not served by the app (dispflg 0)."""
    user, error = auth(str(req.body.get('tsid', '')), str(req.body.get('otoken', '')))
    if error:
        return error
    code = str(req.body.get(kind, ''))
    procdiv, mysskbn = str(req.body.get('procdiv', '')), str(req.body.get('mysskbn', ''))
    if code == '' or procdiv not in ('0', '1') or mysskbn not in ('0', '1'):
        return app_error(400, 'パラメータが不正です。')
    ss = find_ss(scd=code) if kind == 'scd' else find_ss(code=code)
    if ss is None:
        return app_error(404, '指定されたSSが見つかりません。')
    if user['best'] == ss['code']:
        return app_ok({'status': 2, 'message': '%sは既にマイSSに登録されています。' % ss['name']})
    user['best'] = ss['code']
    if ss['code'] in user['myss']:
        user['myss'].remove(ss['code'])
    user['myss'].insert(0, ss['code'])
    del user['myss'][10:]
    if ss['dispflg'] == 0:
        return app_ok({'status': 3, 'message': '%sはアプリの一部機能に対応していません。' % ss['name']})
    return app_ok({'status': 0})


def link_bcle_id(req):
    user = STATE['users'].get(str(req.body.get('tsid', '')))
    if user is None:
        return app_error(401, 'TSIDが不正です。')
    if not req.body.get('bCleID'):
        return app_error(400, 'b-CLE IDが指定されていません。')
    user['b_cleID'] = str(req.body['bCleID'])
    return Response(200, {'error': 0, 'message': ''})


def ss_info(req, scd):
    ss = find_ss(scd=scd)
    if ss is None:
        return app_error(404, '指定されたSSが見つかりません。')
    return app_ok({'ss_info': {'ss_code': ss['code'], 'ss_name': ss['name']}})


# ---------------------------------------------------------------------------------------------------------------
# The app's backend: the home page (union API)

def fuel_coupon(user, ss, firstflg):
    """The user's fuel coupon at the SS: with firstflg 1 (the app's flag: the first coupon is still the user's, also
    during its countdown) the first-time coupon (type 1) until it is paid or its days are over, else the SS's coupon."""
    if ss is None:
        return None
    coupons = DATA['coupons']
    first = coupons['first']
    end = user['created'] + datetime.timedelta(days=first['days'])
    if firstflg == '1' and not user['first_coupon_used'] and ss['dispflg'] == 1 and now() < end:
        kind = 1
        template = dict(first, usableStartAt=fmt(user['created'], '%Y/%m/%d'), usableEndAt=fmt(end, '%Y/%m/%d'))
    else:
        kind = ss['fuel_coupon']
        template = coupons['fuel'][str(kind)]
    return {'type': kind, 'qr_code': 'FC' + digest(user['tsid'], ss['code'], kind, length=14).upper(),
            'refuelpin': str(int(digest(user['tsid'], ss['code'], 'pin'), 16) % 10000).zfill(4) if kind == 2 else '',
            'name': template['name'], 'shortDescription': template['shortDescription'],
            'description': template['description'], 'usableStartAt': template['usableStartAt'],
            'usableEndAt': template['usableEndAt'], 'couponUseAPIUrls': []}


def refuel_judge(prices):
    if 'previous' not in prices:
        return None
    change = int(prices['current']['regular']) - int(prices['previous']['regular'])
    if change == 0:
        message = 'レギュラー価格は前回から変わりません。'
    else:
        message = 'レギュラー価格が前回から%d円%sました。' % (abs(change), '値下がりし' if change < 0 else '値上がりし')
    return {'display_datetime': prices['updated_at'], 'icon': 1 if change < 0 else 2, 'message': message}


def carwash(user, ss):
    if ss is None or not (ss['carwash']['dt'] or ss['carwash']['hand']):
        return None
    config, card = DATA['app']['carwash'], user['carwash']
    return {'card_no': card and card['card_no'], 'pin_cd': card and card['pin_cd'],
            'value_amount_sum': card and card['balance'],
            'value_amount_alert_border': config['value_amount_alert_border'],
            'initial_benefit_value': config['initial_benefit_value'],
            'dt_carwash_flag': ss['carwash']['dt'], 'hand_carwash_flag': ss['carwash']['hand'],
            'value_expire_datetime': card and fmt(card['expire']),
            'initial_benefit_used': 1 if card and card['initial_benefit_used'] else 0,
            # the trial is offered until it is used, also before the card is issued (the app issues it first)
            'carwash_initial_benefit_charges_flag': not (card and card['initial_benefit_used']),
            'onboarding_flag': card is None, 'carwash_charge_discontinued_flag': config['charge_discontinued']}


def top_page(req, popinfo_id, tsid, otoken, firstflg):
    user, error = auth(tsid, otoken)
    if error:
        return error
    if popinfo_id not in ('', 'null') and not user['popinfo_id']:
        user['popinfo_id'] = popinfo_id
    best = find_ss(code=user['best']) if user['best'] else None
    prices = DATA['fuel_prices'].get(best['code'] if best else '', DATA['fuel_prices']['default'])
    images = 'https://cdn-coupon.service.example/images/'
    other = []
    for coupon in DATA['coupons']['other']:
        if best and ('*' in coupon['ss'] or best['code'] in coupon['ss']):
            item = {k: v for k, v in coupon.items() if k not in ('ss', 'icon', 'usable_days')}
            start, end = (now().date() + datetime.timedelta(days=d) for d in coupon['usable_days'])
            item.update(iconPath=images + coupon['icon'], hash=digest(coupon['uuid'], user['tsid'], length=32),
                        usableStartAt=fmt(start, '%Y/%m/%d 00:00:00'), usableEndAt=fmt(end, '%Y/%m/%d 23:59:59'))
            other.append(item)
    notice = DATA['notices']['cosmo_info']
    body = {
        'customer': {'tsid': user['tsid'], 'b_cleID': user['b_cleID'], 'qr_code': user['qr_code']},
        'the_card': {'type': user['the_card']},
        'point': {'number': str(user['points'])},
        'best_myss': best and {'code': best['code'], 'name': best['name'], 'dispflg': best['dispflg'],
                               'scd': best['scd'], 'd_flag': best['d_flag']},
        'myss': [{'code': ss['code'], 'name': ss['name'], 'is_best': 1 if ss is best else 0, 'dispflg': ss['dispflg']}
                 for ss in (find_ss(code=code) for code in user['myss'])],
        'fuel_price': {'updated_at': prices['updated_at'], 'prices': dict(prices['current'], type=prices['type'])},
        'fuel_coupon': fuel_coupon(user, best, firstflg),
        'other_coupon': other,
        'cosmo_info': notice and {'notice': notice['notice'], 'publish_start_date': notice['publish_start_date']},
    }
    judge = refuel_judge(prices) if best else None
    if judge:
        body['refuel_judge'] = judge
    wash = carwash(user, best)
    if wash:
        body['carwash'] = wash
    return app_ok(body)


# ---------------------------------------------------------------------------------------------------------------
# The app's backend: notices of the user's MySS

def notices_of(user):
    return [n for n in DATA['notices']['ss'] if n['sscd'] in user['myss']]


def notification_list(req, tsid, otoken):
    user, error = auth(tsid, otoken)
    if error:
        return error
    notices = notices_of(user)
    if not notices:
        return app_error(404, 'お知らせはありません。')
    return app_ok({'notification': [
        {'title': n['title'], 'message': n['message'], 'sscd': n['sscd'], 'ssnm': find_ss(code=n['sscd'])['name'],
         'infocd': n['infocd'], 'updated_at': n['updated_at'],
         'read_status': 1 if (n['sscd'], n['infocd']) in user['read'] else 0}
        for n in sorted(notices, key=lambda n: n['updated_at'], reverse=True)]})


def notification_unread(req, tsid, otoken):
    user, error = auth(tsid, otoken)
    if error:
        return error
    return app_ok({'msgcnt': sum(1 for n in notices_of(user) if (n['sscd'], n['infocd']) not in user['read'])})


def notification_read(req):
    user, error = auth(str(req.body.get('tsid', '')), str(req.body.get('otoken', '')))
    if error:
        return error
    key = (str(req.body.get('sscd', '')), str(req.body.get('infocd', '')))
    if not any((n['sscd'], n['infocd']) == key for n in notices_of(user)):
        return app_error(404, 'お知らせが見つかりません。')
    user['read'].add(key)
    return Response(200, {'error': 0, 'message': ''})


def notification_allread(req):
    user, error = auth(req.header('APP-USERS-INTEC-TSID'), req.header('APP-USERS-INTEC-OTOKEN'))
    if error:
        return error
    sscd = str(req.body.get('sscd', ''))
    marked = [(n['sscd'], n['infocd']) for n in notices_of(user) if sscd in ('', n['sscd'])]
    user['read'].update(marked)
    return Response(200, {'error': 0, 'message': '%d件のお知らせを既読にしました。' % len(marked)})


# ---------------------------------------------------------------------------------------------------------------
# The app's backend: car wash (prepaid card of the user, issued at an SS)

def wash_ss(code):
    ss = find_ss(code=code)
    if ss is None or not (ss['carwash']['dt'] or ss['carwash']['hand']):
        return None, app_error(404, 'このSSでは洗車サービスをご利用いただけません。')
    return ss, None


def carwash_issue(req, code):
    user, error = auth_by_id(req)
    if error:
        return error
    ss, error = wash_ss(code)
    if error:
        return error
    if user['carwash'] is None:
        user['carwash'] = {'card_no': digits(16), 'pin_cd': digits(4), 'ss': ss['code'], 'balance': 0,
                           'initial_benefit_used': False,
                           'expire': now() + datetime.timedelta(days=DATA['app']['carwash']['valid_days'])}
    return app_ok({'card_no': user['carwash']['card_no'], 'pin_cd': user['carwash']['pin_cd']})


def carwash_qr(req, code):
    user, error = auth_by_id(req)
    if error:
        return error
    ss, error = wash_ss(code)
    if error:
        return error
    if user['carwash'] is None:
        return app_error(404, '洗車カードが発行されていません。')
    one_time = digits(8)
    STATE['wash_codes'][one_time] = {'card_no': user['carwash']['card_no'], 'ss': ss['code'], 'issued': now()}
    return app_ok({'one_time_code': one_time, 'card_no': user['carwash']['card_no']})


def carwash_initial_benefit(req, code):
    user, error = auth_by_id(req)
    if error:
        return error
    ss, error = wash_ss(code)
    if error:
        return error
    card, config = user['carwash'], DATA['app']['carwash']
    if card is None or card['card_no'] != str(req.body.get('card_no')) or card['pin_cd'] != str(req.body.get('pin_cd')):
        return app_error(400, 'カード番号またはPINが正しくありません。')
    if config['charge_discontinued']:
        return app_error(403, '洗車チャージの受付は終了しました。')
    if card['initial_benefit_used']:
        return app_error(409, '初回特典は既にチャージされています。')
    if str(req.body.get('charge_value_amount')) != str(config['initial_benefit_value']):
        return app_error(400, 'チャージ金額が正しくありません。')
    card['balance'] += config['initial_benefit_value']
    card['initial_benefit_used'] = True
    return Response(200, {'error': 0, 'message': '%d円をチャージしました。' % config['initial_benefit_value']})


# ---------------------------------------------------------------------------------------------------------------
# The app's backend: QR payment of the fuel coupon

def qr_payment(req, bcle_id, popinfo_id, tsid, otoken, firstflg, kbn):
    user, error = auth(tsid, otoken)
    if error:
        return error
    if req.header('APP-USERS-AUTH-ID') != user['authid']:
        return app_error(401, '認証IDが不正です。')
    if bcle_id != user['b_cleID'] or user['b_cleID'] == '':
        return app_error(400, 'b-CLE IDが一致しません。')
    if kbn not in ('1', '2', '3') or kbn != user['qr_pay']:
        return app_error(400, 'コスモSS Payが設定されていません。')
    if user['card_expired']:
        return app_error(400, 'MWN01ZZ0002')
    coupon = fuel_coupon(user, find_ss(code=user['best']) if user['best'] else None, firstflg)
    if coupon is None or coupon['type'] not in (1, 4, 7):
        return app_error(404, 'QRで支払えるクーポンがありません。')
    config = DATA['app']['qr_payment']
    token = secrets.token_hex(16)
    end = now() + datetime.timedelta(minutes=config['token_minutes'])
    STATE['payments'][token] = {'tsid': user['tsid'], 'issued': now(), 'end': end, 'type': coupon['type'], 'kbn': kbn}
    brand = {'1': 'コスモ・ザ・カード', '2': user['credit_brand'], '3': 'd払い'}[kbn]
    return app_ok({'fuel_coupon': {'type': coupon['type'], 'qr_code': coupon['qr_code'] + token[:8].upper(),
                                   'pan': '' if kbn == '3' else '************' + digest(user['tsid'], 'card', length=4),
                                   'creditBrand': brand, 'tokenUsableEndAt': fmt(end), 'paymentToken': token,
                                   'polling': float(config['polling'])}})


def qr_result_polling(req):
    """status 1 once the SS has read the QR (complete_after_seconds after issue), else 0; 404 for an unknown or
    expired token (a cancelled d払い approval)."""
    user, error = auth_by_id(req)
    if error:
        return error
    payment = STATE['payments'].get(str(req.body.get('paymentToken', '')))
    if payment is None or payment['tsid'] != user['tsid'] or now() > payment['end']:
        return app_error(404, '決済が取り消されました。')
    config = DATA['app']['qr_payment']
    if (now() - payment['issued']).total_seconds() < config['complete_after_seconds']:
        return app_ok({'status': 0})
    if payment['type'] == 1:
        user['first_coupon_used'] = True
    return app_ok({'status': 1})


# ---------------------------------------------------------------------------------------------------------------
# The app's backend: QR host (car inspection certificate, inspections)

def car_qr_reader(req):
    user, error = auth(str(req.body.get('tsid', '')), str(req.body.get('otoken', '')))
    if error:
        return error
    car, qr_data = DATA['car'], str(req.body.get('qr_data', ''))
    model_code = str(req.body.get('model_code', ''))
    fields = [f.strip() for f in qr_data.replace('\r\n', '').split('/')]

    def first(pattern):
        return next((f for f in fields if re.fullmatch(pattern, f)), '')
    plate = first(r'.*[\u3041-\u3093]\s*[0-9-]+')
    chassis = first(r'[A-Z0-9]+-[0-9]+')
    motor = fields[fields.index(chassis) + 1] if chassis and fields.index(chassis) + 1 < len(fields) else ''
    designation = first(r'[0-9]{9}')
    expiry, registered = first(r'[0-9]{6}'), first(r'[0-9]{4}')
    known = car['types'].get(designation[:5])
    body = {'plate_number': plate, 'chassis_number': chassis, 'motor_model': motor,
            'type_designation_number': designation[:5], 'classification_division_number': designation[5:],
            'model_code': int(model_code) if model_code.isdigit() else 0,
            'model_name': known['model_name'] if known else motor,
            'weight': known['weight'] if known else 0,
            'first_registration_on': '20%s-%s' % (registered[:2], registered[2:]) if registered else '',
            'expiry_on': '20%s-%s-%s' % (expiry[:2], expiry[2:4], expiry[4:]) if expiry else '',
            'qr_data': qr_data, 'digitization_flag': 1 if fields[0] in car['electronic_versions'] else 0,
            'error_code': 0, 'error_message': ''}
    if model_code not in car['models'] or not plate or not chassis:
        body.update(error_code=1, error_message='車検証の二次元コードを読み取れませんでした。',
                    manufacturers=[{'manufacturer_id': 0, 'manufacturer_name': ''}])
    elif known:
        body['manufacturers'] = [m for m in car['makers'] if m['manufacturer_id'] in known['makers']]
    else:
        body['manufacturers'] = car['makers']
    return app_ok(body)


def inspections(req):
    ts_id = req.query.get('ts_id', '')
    if not ts_id:
        return app_error(400, 'ts_idが指定されていません。')
    user = STATE['users'].get(ts_id)
    if user is None:
        return app_error(401, 'TSIDが不正です。(%s)' % ts_id)
    return Response(200, {'error': 0, 'inspections': user['inspections']})


# ---------------------------------------------------------------------------------------------------------------
# Banner JSON and images

def banner_json(req):
    return Response(200, [{'bestmyss': b['bestmyss'], 'linkurl': b['linkurl'], 'sscodeadd': b['sscodeadd'],
                           'banner': 'https://%s/images/%s' % (req.host, b['image'])} for b in DATA['banners']])


def image(req, name, content_type='image/png'):
    spec = DATA['images'].get(name)
    if spec is None:
        return Response(404, b'not found', 'text/plain')
    return Response(200, png(spec['width'], spec['height'], spec['color']), content_type)


def sdk_icon(req, name):
    # URL.getContent() (PopinfoUtils.downloadIcon) returns an InputStream only for a type that has no content
    # handler: on a JVM, image/png gives an ImageProducer instead.
    return image(req, name, 'application/octet-stream')


# ---------------------------------------------------------------------------------------------------------------
# The SDK's servers: registrations (popinfo_id <-> token), messages, events, triggers

def registration(popinfo_id):
    reg = STATE['registrations'].get(popinfo_id)
    return reg if reg and reg['active'] else None


def not_found_user():
    return sdk_error('E22049', 'User not found.', 'ユーザーが見つかりません。')


def known_app(app_id):
    return app_id in DATA['sdk']['apps']


def id_request(req, app_id):
    if not known_app(app_id):
        return sdk_error('E10001', 'Unknown application.', 'アプリが登録されていません。')
    popinfo_id = secrets.token_hex(10)
    defaults = {v['value_id'] for key in DATA['sdk']['segments'] for v in key['values'] if v['is_default']}
    STATE['registrations'][popinfo_id] = {
        'app': app_id, 'active': False, 'token': None, 'c2dm': False, 'settings': {}, 'segments': defaults,
        'latest_wakeup_time': None, 'inbox': [], 'events': 0, 'sessions': 0, 'location': None}
    return sdk_ok({'popinfo_id': popinfo_id})


def id_activate(req, app_id, temp_id):
    reg = STATE['registrations'].get(temp_id)
    if reg is None or reg['app'] != app_id:
        return sdk_error('E31010', 'Unknown temporary ID.', '仮IDが見つかりません。')
    if reg['active']:
        return sdk_error('E31011', 'The ID is already activated.', 'このIDは有効化済みです。')
    reg['active'] = True
    reg['latest_wakeup_time'] = fmt(now(), '%Y-%m-%d %H:%M:%S')
    return sdk_ok({'latest_wakeup_time': reg['latest_wakeup_time']})


def migrate(req):
    token = req.body.get('token')
    for popinfo_id, reg in STATE['registrations'].items():
        if reg['active'] and token and reg['token'] == token and reg['app'] == req.body.get('appli_id'):
            if req.body.get('new_token'):
                reg['token'] = req.body['new_token']
            return sdk_ok({'popinfo_id': popinfo_id})
    return sdk_error('E2702', 'Token not registered.', 'トークンが登録されていません。')


def segment_list(reg):
    return [{'key_id': key['key_id'], 'key_name': key['key_name'], 'is_multiple': key['is_multiple'],
             'value_id': v['value_id'], 'value_name': v['value_name'], 'is_default': v['is_default'],
             'is_set': v['value_id'] in reg['segments']}
            for key in DATA['sdk']['segments'] for v in key['values']]


def user_status(req, popinfo_id):
    reg = registration(popinfo_id)
    if reg is None:
        return not_found_user()
    status = dict(reg['settings'], push_enabled=reg['settings'].get('push_enabled', True), token=reg['token'],
                  segmentlist=segment_list(reg))
    fields = req.query.get('fields')
    return sdk_ok({k: status[k] for k in fields.split(',') if k in status} if fields else status)


def user_update(req, popinfo_id):
    reg = registration(popinfo_id)
    if reg is None:
        return not_found_user()
    for key, value in req.body.items():
        if key == 'token':
            reg['token'] = value
        elif key == 'c2dm':
            reg['c2dm'] = value
        elif key != 'latest_wakeup_time':
            reg['settings'][key] = value
    return sdk_ok({})


def user_timestamp(req, app_id, popinfo_id):
    reg = registration(popinfo_id)
    if reg is None or reg['app'] != app_id:
        return not_found_user()
    reg['latest_wakeup_time'] = fmt(now(), '%Y-%m-%d %H:%M:%S')
    return sdk_ok({'time': reg['latest_wakeup_time']})


def message_json(message, time):
    item = {k: message.get(k, '') for k in ('id', 'type', 'test', 'shop', 'title', 'content-type', 'content',
                                            'message', 'url', 'category')}
    item['time'] = time
    item['icon'] = 'https://static.push-service.example/icon/' + message['icon'] if message['icon'] else ''
    if message.get('click_url'):
        item['url'] = 'https://click.redirect.example/c/%s' % message['id']
    return item


def info_list(req, popinfo_id):
    """Broadcast messages (those with a segment only for users who set it) and the ones delivered by triggers,
    newest first, from time_from on. The SDK sends the answer's time back as time_from as it is, in the URL, so that
    time is ISO-8601 (no spaces); the messages' own times stay yyyy/MM/dd HH:mm:ss."""
    reg = registration(popinfo_id)
    if reg is None:
        return not_found_user()
    items = [message_json(m, m['time']) for m in DATA['sdk']['messages']
             if not m.get('trigger') and (not m.get('segment') or m['segment'] in reg['segments'])]
    by_id = {str(m['id']): m for m in DATA['sdk']['messages']}
    items += [message_json(by_id[d['id']], d['time']) for d in reg['inbox']]
    time_from = req.query.get('time_from')
    since = fmt(datetime.datetime.fromisoformat(time_from)) if time_from else ''
    items = sorted((i for i in items if i['time'] >= since), key=lambda i: i['time'], reverse=True)
    return sdk_ok({'time': fmt(now(), '%Y-%m-%dT%H:%M:%S'), 'info_list': items})


def segment_form(req, popinfo_id):
    """The segment settings form (PopinfoWebView downloads it); posting it saves the user's segments."""
    reg = registration(popinfo_id)
    if reg is None:
        return Response(404, b'<html><body>not found</body></html>', 'text/html; charset=utf-8')
    saved = ''
    if req.method == 'POST':
        form = urllib.parse.parse_qs(req.raw.decode('utf-8'))
        reg['segments'] = {v for key in DATA['sdk']['segments'] for v in form.get('key_' + key['key_id'], [])}
        saved = '<p class="saved">保存しました。</p>'
    parts = []
    for key in DATA['sdk']['segments']:
        kind = 'checkbox' if key['is_multiple'] else 'radio'
        inputs = ''.join('<label><input type="%s" name="key_%s" value="%s"%s> %s</label><br>' % (
            kind, key['key_id'], v['value_id'], ' checked' if v['value_id'] in reg['segments'] else '',
            html.escape(v['value_name'])) for v in key['values'])
        parts.append('<fieldset><legend>%s</legend>%s</fieldset>' % (html.escape(key['key_name']), inputs))
    page = ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>配信設定</title></head><body>%s'
            '<form method="POST" action="%s">%s<button type="submit">保存</button></form></body></html>'
            % (saved, html.escape(req.path), ''.join(parts)))
    return Response(200, page.encode('utf-8'), 'text/html; charset=utf-8')


def location_upsert(req, popinfo_id):
    reg = registration(popinfo_id)
    if reg is None:
        return not_found_user()
    reg['location'] = {k: req.body.get(k) for k in ('latitude', 'longitude', 'provider', 'accuracy', 'timestamp')}
    return sdk_ok({'interval': DATA['sdk']['location_interval']})


def event_log(req, app_id, popinfo_id):
    reg = registration(popinfo_id)
    if reg is None or reg['app'] != app_id:
        return not_found_user()
    reg['events'] += len(req.body.get('events', []))
    reg['sessions'] += len(req.body.get('sessions', []))
    return sdk_ok({'events': reg['events'], 'sessions': reg['sessions']})


def trigger_send(req, app_id, popinfo_id):
    """A trigger of a known info is 'sent' once (its message is delivered to the user), then 'do_not_retry'; so is
    one whose message has a segment the user has not set."""
    reg = registration(popinfo_id)
    if reg is None or reg['app'] != app_id:
        return not_found_user()
    known = {t['info_id'] for t in DATA['sdk']['triggers']}
    segments = {str(m['id']): m.get('segment') for m in DATA['sdk']['messages']}
    processed = []
    for trigger in req.body.get('triggers', []):
        info_id = trigger.get('info_id')
        segment = segments.get(str(info_id))
        if info_id in known and (not segment or segment in reg['segments']) \
                and all(d['id'] != str(info_id) for d in reg['inbox']):
            reg['inbox'].append({'id': str(info_id), 'time': fmt(now())})
            processed.append({'info_id': info_id, 'status': 'sent'})
        else:
            processed.append({'info_id': info_id, 'status': 'do_not_retry',
                              'interval': DATA['sdk']['do_not_retry_interval']})
    return sdk_ok({'processed': processed})


def static_list(req, kind, app_id):
    if not known_app(app_id):
        return Response(404, b'not found', 'text/plain')
    if kind == 'whitelist':
        result = {'whitelist': DATA['sdk']['whitelist']}
    else:
        result = {'infos': DATA['sdk']['triggers']}
    result['hash'] = digest(json.dumps(result, sort_keys=True), length=32)
    return sdk_ok(result)


def click(req, message_id):
    message = next((m for m in DATA['sdk']['messages'] if str(m['id']) == message_id and m.get('click_url')), None)
    if message is None:
        return Response(404, b'not found', 'text/plain')
    STATE['clicks'][message_id] = STATE['clicks'].get(message_id, 0) + 1
    return Response(302, b'', 'text/plain', {'Location': message['click_url']})


def link(req, action, app_id, popinfo_id, customer_id=None):
    """ID link: add answers 201, or 409 when the customer ID is already linked; remove answers 200; 404 for an
    unknown app or popinfo ID, or (remove) nothing to remove."""
    reg = registration(popinfo_id)
    if reg is None or reg['app'] != app_id:
        return Response(404, {'status': 'NG'})
    links = STATE['links'].setdefault(popinfo_id, set())
    if action == 'add':
        if customer_id in links:
            return Response(409, {'status': 'NG'})
        links.add(customer_id)
        return Response(201, {'status': 'OK'})
    removed = {customer_id} & links if customer_id else set(links)
    if not removed:
        return Response(404, {'status': 'NG'})
    links -= removed
    return Response(200, {'status': 'OK'})


# ---------------------------------------------------------------------------------------------------------------
# Routing: (methods, host patterns, path, handler, the app's API = answers 503 under maintenance)

ID = r'([^/]+)'
ROUTES = [
    ('GET', FUNC, r'/api/v1/getAppVer', get_app_ver, False),
    ('PUT POST', FUNC, r'/api/v1/start_app', start_app, True),
    ('GET', FUNC, r'/api/v1/users/info/', users_info, True),
    ('PUT POST', FUNC, r'/api/v1/myss/change/(scd|sscd)', myss_change, True),
    ('POST', FUNC, r'/api/v1/bcleid/link', link_bcle_id, True),
    ('GET', FUNC, r'/api/v1/ss_info/ss/scd/%s/' % ID, ss_info, True),
    ('GET', FUNC, r'/api/v1/notification/unread/%s/%s' % (ID, ID), notification_unread, True),
    ('PUT POST', FUNC, r'/api/v1/notification/read', notification_read, True),
    ('PUT POST', FUNC, r'/api/v1/notification/allread', notification_allread, True),
    ('GET', FUNC, r'/api/v1/notification/%s/%s' % (ID, ID), notification_list, True),
    ('POST', FUNC, r'/api/v1/carwash/ss/%s/prepaidCards' % ID, carwash_issue, True),
    ('POST', FUNC, r'/api/v1/carwash/ss/%s/prepaidCards/initialBenefitCharge' % ID, carwash_initial_benefit, True),
    ('GET', FUNC, r'/api/v1/carwash/ss/%s/qr' % ID, carwash_qr, True),
    ('GET', FUNC, r'/api/v2/fuel_coupon/qr_payment/%s/%s/%s/%s/%s/%s/' % ((ID,) * 6), qr_payment, True),
    ('POST', FUNC, r'/api/v1/fuel_coupon/qr_payment/resultPolling', qr_result_polling, True),
    ('GET', UNION, r'/api/v3/getTopPageData/%s/%s/%s/%s' % ((ID,) * 4), top_page, True),
    ('POST', QR, r'/api/v1/car_qr_reader', car_qr_reader, True),
    ('GET', QR, r'/api/v1/inspection/', inspections, True),
    ('GET', BANNER, r'/banner.json', banner_json, False),
    ('GET', IMAGES, r'/images/%s' % ID, image, False),
    ('POST', SDK_USERS, r'/api/3.0/users/id_request/android/%s/' % ID, id_request, False),
    ('POST', SDK_USERS, r'/api/3.0/users/id_activate/android/%s/%s/' % (ID, ID), id_activate, False),
    ('POST', SDK_USERS, r'/api/3.0/users/migrate/android/', migrate, False),
    ('GET', SDK_USERS, r'/api/3.0/users/status/android/%s/' % ID, user_status, False),
    ('GET', SDK_USERS, r'/api/3.0/info/list/android/%s/' % ID, info_list, False),
    ('GET POST', SDK_USERS, r'/api/3.0/users/segment_form/android/%s/' % ID, segment_form, False),
    ('POST', SDK_LOCATION, r'/api/2.0/location/upsert/android/%s/' % ID, location_upsert, False),
    ('POST', SDK_EVENTS, r'/api/3.0/event/log/android/%s/%s/' % (ID, ID), event_log, False),
    ('GET', PUSH_USERS, r'/api/3.0/users/timestamp/android/%s/%s/' % (ID, ID), user_timestamp, False),
    ('POST', PUSH_USERS, r'/api/3.0/users/update/android/%s/' % ID, user_update, False),
    ('POST', PUSH_USERS, r'/api/3.0/trigger/send/android/%s/%s/' % (ID, ID), trigger_send, False),
    ('GET', PUSH_STATIC, r'/api/3.0/(event/whitelist|trigger/list)/android/([^/]+)\.json',
     lambda req, kind, app_id: static_list(req, kind.split('/')[1], app_id), False),
    ('GET', PUSH_STATIC, r'/icon/%s' % ID, sdk_icon, False),
    ('GET', CLICK, r'/c/%s' % ID, click, False),
    ('POST', IDLINK, r'/api/3.0/link/(add)/%s/1/%s/%s/' % (ID, ID, ID), link, False),
    ('DELETE', IDLINK, r'/api/3.0/link/(remove)/%s/1/%s/%s/' % (ID, ID, ID), link, False),
    ('DELETE', IDLINK, r'/api/3.0/link/(remove)/%s/1/%s/' % (ID, ID), link, False),
]



# ---------------------------------------------------------------------------------------------------------------
# The other generation's requests (001_app app/api): fuel coupon, other coupons, Fanship coupons, profile; its
# user info, inspection and banner hosts. The config's own headers (tsid, otoken, ...) come as request headers.

def discount_of(coupon):
    found = re.search(r'(\d+)円', coupon['shortDescription'])
    return int(found.group(1)) if found else 0


def renno_ria(req):
    user, error = auth(req.header('tsid'), req.header('otoken'))
    if error:
        return error
    ss = find_ss(code=req.header('ssCode') or user['best'])
    coupon = fuel_coupon(user, ss, req.header('useFirstCoupon'))
    if coupon is None:
        return app_ok({'rennoRia': None})
    payment = next((t for t, p in STATE['payments'].items() if p['tsid'] == user['tsid'] and now() <= p['end']), '')
    return app_ok({'rennoRia': {
        'type': coupon['type'], 'discount': discount_of(coupon), 'name': coupon['name'],
        'shortDescription': coupon['shortDescription'], 'description': coupon['description'],
        'usableStartAt': coupon['usableStartAt'], 'usableEndAt': coupon['usableEndAt'],
        'refuelpin': coupon['refuelpin'], 'qrCode': coupon['qr_code'], 'qrPayState': int(user['qr_pay']),
        'paymentToken': payment}})


def other_coupon(req):
    """Coupons of every SS under "ALL", the others under each MySS code that they are valid at."""
    user, error = auth(req.header('tsid'), req.header('otoken'))
    if error:
        return error
    groups = {}
    for coupon in DATA['coupons']['other']:
        start, end = (now().date() + datetime.timedelta(days=d) for d in coupon['usable_days'])
        item = {k: v for k, v in coupon.items() if k not in ('ss', 'icon', 'usable_days')}
        item.update(iconPath='https://cdn-coupon.service.example/images/' + coupon['icon'],
                    couponCode=digest(coupon['uuid'], user['tsid']).upper(),
                    usableStartAt=fmt(start, '%Y/%m/%d 00:00:00'), usableEndAt=fmt(end, '%Y/%m/%d 23:59:59'))
        for code in ['ALL'] if '*' in coupon['ss'] else [c for c in user['myss'] if c in coupon['ss']]:
            groups.setdefault(code, []).append(item)
    return app_ok({'otherCoupons': [{'ssCode': code, 'coupons': items} for code, items in groups.items()]})


def fanship_coupon(req, action):
    """distribute gives the user a coupon by its UUID, use spends a distributed one; status OK, else NG with an
    error code (CPA-05-03 no card, CPA-05-02 no popinfo ID)."""
    user, error = auth(req.header('APP-USERS-INTEC-TSID'), req.header('APP-USERS-INTEC-OTOKEN'))
    if error:
        return error
    uuid = str(req.body.get('couponUUID', ''))
    held = user.setdefault('fanship', {})
    if user['the_card'] == '000':
        code, message = 'CPA-05-03', 'カードが登録されていません。'
    elif not user['popinfo_id']:
        code, message = 'CPA-05-02', 'アプリが連携されていません。'
    elif action == 'distribute' and uuid in {c['uuid'] for c in DATA['coupons']['other']}:
        held.setdefault(uuid, None)
        code = None
    elif action == 'use' and uuid in held and held[uuid] is None:
        held[uuid] = str(req.body.get('usedCouponCode', ''))
        code = None
    else:
        code, message = 'CPA-05-01', 'クーポンを%sできません。' % ('配布' if action == 'distribute' else '利用')
    body = {'status': 'OK' if code is None else 'NG', 'timestamp': fmt(now())}
    if code is None:
        body['result'] = {'coupon': {'uuid': uuid}}
    else:
        body['error'] = {'code': code, 'developerMessage': '%s %s' % (action, uuid), 'userMessage': message}
    return app_ok(body)


def profile(req, tsid, otoken):
    user, error = auth(tsid, otoken)
    if error:
        return error
    best = find_ss(code=user['best']) if user['best'] else None
    return app_ok({
        'customer': {'tsid': user['tsid'], 'b_cleID': user['b_cleID'], 'qr_code': user['qr_code']},
        'the_card': {'type': user['the_card']}, 'point': {'number': str(user['points'])},
        'best_myss': best and {'code': best['code'], 'name': best['name'], 'dispflg': best['dispflg']},
        'myss': [{'code': ss['code'], 'name': ss['name'], 'is_best': 1 if ss is best else 0, 'dispflg': ss['dispflg']}
                 for ss in (find_ss(code=code) for code in user['myss'])]})


ROUTES += [
    ('POST', QR, r'/api/v3/rennoRia', renno_ria, True),
    ('GET POST', QR, r'/api/v2/otherCoupon', other_coupon, True),
    ('POST', FUNC, r'/api/v1/(distribute|use)FanshipCoupon', fanship_coupon, True),
    ('GET', FUNC, r'/api/v1/profile/%s/%s' % (ID, ID), profile, True),
    ('GET', QR, r'/api/v1/users/info/', users_info, True),
    ('GET', 'cdn.app.example', r'/json/banner.json', banner_json, False),
    ('GET', 'cdn.app.example', r'/images/%s' % ID, image, False),
]


# ---------------------------------------------------------------------------------------------------------------
# In-app messages on events (the SDK's EventAction): the conditions of data/inapp.json that the user's segments
# reach (event/condition), and the delivery decision for the conditions an event met (event/match): a condition
# that is active, in one of its periods and under its total per user is delivered ('show', counted), else 'ignore'.

def epoch_millis(text):
    return int(datetime.datetime.strptime(text, '%Y/%m/%d %H:%M:%S').timestamp() * 1000)


def inapp_conditions(reg):
    return [c for c in DATA['inapp']['conditions']
            if c['app'] == reg['app'] and (not c.get('segment') or c['segment'] in reg['segments'])]


def event_condition(req, app_id, popinfo_id):
    reg = registration(popinfo_id)
    if reg is None or reg['app'] != app_id:
        return not_found_user()
    return sdk_ok({'conditions': [{
        'condition_id': c['condition_id'], 'event_names': c['event_names'], 'category': c['category'],
        'target': c.get('segment') or 'all', 'is_active': c['active'], 'max_total_count': c['max_total_count'],
        'max_total_count_per_day': c['max_total_count_per_day'],
        'periods': [{'start_time': epoch_millis(a), 'end_time': epoch_millis(b)} for a, b in c['periods']]}
        for c in inapp_conditions(reg)]})


def event_match(req, app_id, popinfo_id):
    reg = registration(popinfo_id)
    if reg is None or reg['app'] != app_id:
        return not_found_user()
    counts = reg.setdefault('inapp', {})
    by_id = {c['condition_id']: c for c in inapp_conditions(reg)}
    moment = now().timestamp() * 1000
    for condition_id in req.body.get('condition_ids', []):
        c = by_id.get(condition_id)
        if c is None or not c['active'] or not any(epoch_millis(a) <= moment <= epoch_millis(b) for a, b in c['periods']):
            continue
        if c['max_total_count'] != -1 and counts.get(condition_id, 0) >= c['max_total_count']:
            continue
        counts[condition_id] = counts.get(condition_id, 0) + 1
        return sdk_ok({'status': 'show', 'condition_id': str(condition_id), 'message_id': c['message']['message_id'],
                       'delivery_id': digest(popinfo_id, condition_id, counts[condition_id]),
                       'html': c['message']['html']})
    return sdk_ok({'status': 'ignore'})


ROUTES += [
    ('GET', SDK_EVENTS, r'/api/3.0/event/condition/android/%s/%s/' % (ID, ID), event_condition, False),
    ('POST', SDK_EVENTS, r'/api/3.0/event/match/android/%s/%s/' % (ID, ID), event_match, False),
]

def dispatch(req):
    for methods, hosts, pattern, handler, app_api in ROUTES:
        hosts = hosts if isinstance(hosts, tuple) else (hosts,)
        match = re.fullmatch(pattern, req.path)
        if match and any(fnmatch.fnmatch(req.host, h) for h in hosts):
            if req.method not in methods.split():
                return Response(405, {'error': 405, 'message': 'method not allowed'})
            if app_api and DATA['app']['maintenance']:
                return app_error(503, DATA['app']['maintenance_message'])
            return handler(req, *(urllib.parse.unquote_plus(g) for g in match.groups()))
    return Response(404, {'error': 404, 'message': 'not found: %s %s%s' % (req.method, req.host, req.path)})


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def handle_any(self):
        length = int(self.headers.get('Content-Length') or 0)
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            raw = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0], 16)
                raw += self.rfile.read(size)
                self.rfile.readline()
                if size == 0:
                    break
        else:
            raw = self.rfile.read(length) if length else b''
        url = urllib.parse.urlsplit(self.path)
        query = {k: v[0] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        host = (self.headers.get('Host') or '').rsplit(':', 1)[0].lower()
        req = Request(self.command, host, url.path, query, self.headers, raw)
        with LOCK:
            if host not in self.server.hosts:
                response = Response(421, {'error': 421, 'message': 'unknown host %s' % host})
            else:
                try:
                    response = dispatch(req)
                except Exception as e:  # a fault of this server: answered as 500, logged with the request
                    self.log_error('fault: %r', e)
                    response = app_error(500, 'internal error: %r' % e)
        self.send_response(response.status)
        self.send_header('Content-Type', response.content_type)
        self.send_header('Content-Length', str(len(response.body)))
        for key, value in response.headers.items():
            self.send_header(key, value)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(response.body)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = handle_any

    def log_request(self, code='-', size='-'):
        self.log_message('%s %s%s -> %s', self.command, self.headers.get('Host'), self.path, code)


class TLSServer(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, address, context, hosts):
        super().__init__(address, Handler)
        self.context, self.hosts = context, set(hosts) | {'localhost', '127.0.0.1'}

    def finish_request(self, request, client_address):
        # The TLS handshake runs in the request's own thread, so a slow client does not hold up the others.
        request.settimeout(30)
        try:
            request = self.context.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError) as e:
            sys.stderr.write('TLS handshake with %s failed: %s\n' % (client_address[0], e))
            request.close()
            return
        super().finish_request(request, client_address)


# ---------------------------------------------------------------------------------------------------------------
# --setup DIR: hosts file, certificate and trust store

def run(command):
    done = subprocess.run(command, capture_output=True, text=True)
    if done.returncode != 0:
        sys.exit('%s failed:\n%s%s' % (command[0], done.stdout, done.stderr))


def setup(folder):
    names = host_names()
    extra = [n for n in ('localhost', socket.gethostname()) if n not in names]
    hosts_text = ''.join('127.0.0.1 %s\n' % n for n in names + extra)
    hosts, cert, key, store = (os.path.join(folder, n) for n in ('hosts', 'cert.pem', 'key.pem', 'truststore.jks'))
    if all(os.path.exists(p) for p in (hosts, cert, key, store)) and open(hosts).read() == hosts_text:
        return
    os.makedirs(folder, exist_ok=True)
    san = ','.join(['DNS:' + n for n in names + ['localhost']] + ['IP:127.0.0.1'])
    run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-subj', '/CN=stand-in server',
         '-keyout', key, '-out', cert, '-addext', 'subjectAltName=' + san,
         '-addext', 'keyUsage=critical,digitalSignature,keyEncipherment,keyCertSign',
         '-addext', 'extendedKeyUsage=serverAuth'])
    if os.path.exists(store):
        os.remove(store)
    run(['keytool', '-importcert', '-noprompt', '-alias', 'stand-in-server', '-file', cert, '-keystore', store,
         '-storepass', 'changeit', '-storetype', 'JKS'])
    with open(hosts, 'w') as f:
        f.write(hosts_text)


def main():
    parser = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    parser.add_argument('--setup', metavar='DIR', help='write hosts, cert.pem, key.pem and truststore.jks into DIR')
    parser.add_argument('--cert')
    parser.add_argument('--key')
    parser.add_argument('--host', default='127.0.0.1')
    parser.add_argument('--port', type=int, default=443)
    parser.add_argument('--set', action='append', default=[], metavar='FILE.KEY=JSON',
                        help='override a value of data/FILE.json, e.g. app.maintenance=true')
    args = parser.parse_args()
    if args.setup:
        setup(args.setup)
        return
    if not (args.cert and args.key):
        parser.error('--cert and --key are needed to serve (or --setup DIR)')
    load_data(args.set)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    server = TLSServer((args.host, args.port), context, host_names())
    sys.stderr.write('stand-in server on https://%s:%d (pid %d)\n' % (args.host, args.port, os.getpid()))
    sys.stderr.flush()
    server.serve_forever()


if __name__ == '__main__':
    main()
