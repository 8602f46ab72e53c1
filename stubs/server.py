#!/usr/bin/env python3
"""Local replacement for the app's two servers, for tests and the app's start under Robolectric.

It stands for the portal REST server (http://203.0.113.10/rest/rest/..., uploaded images under
/admin/resources/upload/) and the quote and user API server (http://203.0.113.10:8011/api/...).
The app's JVM uses it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080), so it
takes proxy-form request lines and dispatches on host port (80 portal, 8011 API) and path; an
origin-form request is an API call when its path starts with /api/. It contacts no other host.

Answers are computed from the data files in stubs/data/ and from what clients sent: accounts,
SMS codes (printed here), passwords, questions, feedback and watch lists live while it runs.
Quotes come from daily bars generated once, deterministically, from each stock's seed price.

Usage: python3 stubs/server.py [port]   (default 18080, listens on 127.0.0.1)
Env STUB_UPDATE_VERSION overrides the newest versionCode; /stub/update?versionCode=N sets it,
/stub/feedback lists the feedback received, /stub/sms?tel=N gives the last code sent to N and
/stub/fail?path=updownlist.php makes the next call of that API path answer 503, as a server that is
down would (test support).
"""
import json
import math
import os
import random
import re
import secrets
import struct
import sys
import threading
import traceback
import zlib
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


CAT, ADV, STK, UPDATE = load('categories.json'), load('advisers.json'), load('stocks.json'), load('update.json')


def set_update(code, name=''):
    UPDATE['versionCode'] = int(code)
    UPDATE['versionName'] = name or ('1.0' if int(code) <= 1 else '%d.0' % int(code))


if os.environ.get('STUB_UPDATE_VERSION'):
    set_update(os.environ['STUB_UPDATE_VERSION'])

CST = timezone(timedelta(hours=8))
LOCK = threading.Lock()
accounts = {}       # tel -> {id, tel, password, nickname, username, email, token}
sms_codes = {}      # tel -> last code sent
feedback = []
fails = set()       # API paths whose next call answers 503
watch = {}          # userId -> [[code, name], ...]
questions = {}      # adviser id -> [question, ...], newest first
for q in ADV['questions']:
    questions.setdefault(q['adviser'], []).append(q)


def f2(x):
    return '%.2f' % x


def java_date(s):
    """'2026-12-17 09:30' -> 'Thu Dec 17 09:30:00 CST 2026' (java.util.Date.toString())."""
    d = datetime.strptime(s, '%Y-%m-%d %H:%M')
    return '%s %s %02d %s CST %d' % ('Mon Tue Wed Thu Fri Sat Sun'.split()[d.weekday()],
                                     'Jan Feb Mar Apr May Jun Jul Aug Sep Oct Nov Dec'.split()[d.month - 1],
                                     d.day, d.strftime('%H:%M:%S'), d.year)


def epoch(s):
    return str(int(datetime.strptime(s, '%Y-%m-%d %H:%M').replace(tzinfo=CST).timestamp()))


def png(name):
    """A 64x64 PNG of one solid colour chosen by the file name."""
    palette = [(255, 179, 0), (46, 125, 50), (21, 101, 192), (239, 108, 0), (106, 27, 154), (0, 131, 143)]
    rgb = bytes(palette[zlib.crc32(name.encode()) % len(palette)])
    raw = (b'\x00' + rgb * 64) * 64

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 64, 64, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


IMAGES = {a['pic'] for a in CAT['articles']} | {a['attnewnamepic'] for a in ADV['advisers']}

# ---------------------------------------------------------------- quotes


def trading_days(last, n):
    d, days = datetime.strptime(last, '%Y%m%d').date(), []
    while len(days) < n:
        if d.weekday() < 5:
            days.append(d)
        d -= timedelta(days=1)
    return days[::-1]


class Sec:
    """An index or a stock with its daily bars [date, preClose, open, high, low, close, volume, amount]."""

    def __init__(self, d, is_index):
        self.d, self.code, self.name, self.py = d, d['code'], d['name'], d['py']
        self.type = '1' if is_index else '0'
        rng = random.Random(zlib.crc32(self.code.encode()))
        sigma = 0.011 if is_index else 0.022
        base = d['vol'] if is_index else d['float'] * 1e8 * 0.008
        close, self.bars = d['p0'], []
        for day in trading_days(STK['last_date'], STK['days']):
            pre = close
            o = round(pre * (1 + rng.uniform(-0.4, 0.4) * sigma), 2)
            c = round(pre * (1 + max(-0.095, min(0.095, rng.gauss(0.0004, sigma)))), 2)
            h = max(round(max(o, c) * (1 + rng.uniform(0, 0.6) * sigma), 2), o, c)
            l = min(round(min(o, c) * (1 - rng.uniform(0, 0.6) * sigma), 2), o, c)
            v = int(base * rng.uniform(0.6, 1.4)) // 100 * 100
            avg = d['px'] if is_index else (o + h + l + c) / 4   # index: mean share price of its market
            self.bars.append([day.strftime('%Y%m%d'), pre, o, h, l, c, v, round(v * avg)])
            close = c
        last = self.bars[-1]
        self.pre, self.price = last[1], last[5]
        self.change = round(self.price - self.pre, 2)
        self.rate = self.change / self.pre * 100
        self.turnover = 0 if is_index else last[6] / (d['float'] * 1e8) * 100
        self.sectors = d.get('sectors', [])

    def row(self):
        return {'code': self.code, 'name': self.name, 'type': self.type, 'price': f2(self.price),
                'closePrice': f2(self.pre), 'change': f2(self.change), 'changeRate': f2(self.rate)}

    def info(self):
        b, d = self.bars[-1], self.d
        r = self.row()
        r.update(openPrice=f2(b[2]), highPrice=f2(b[3]), lowPrice=f2(b[4]), dateTime=b[0] + '150000',
                 volumn=str(b[6]), volumnPrice=str(b[7]), swing=f2((b[3] - b[4]) / b[1] * 100))
        if self.type == '0':
            r.update(turnoverRate=f2(self.turnover), peRatio=f2(self.price / d['eps']),
                     circulationValue=f2(self.price * d['float']), totalValue=f2(self.price * d['total']),
                     cityNetRate=f2(zlib.crc32(self.code.encode()) % 600 / 100 + 0.5))
        return r

    def book(self):
        """The product row with a five-level order book around the price."""
        r, vol = self.info(), self.bars[-1][6]
        for k in range(1, 6):
            for side, sign in (('buy', -1), ('sell', 1)):
                r['%s_%d' % (side, k)] = f2(self.price + sign * 0.01 * k)
                w = 1 + zlib.crc32(('%s%s%d' % (self.code, side, k)).encode()) % 100 / 50
                r['%s_%d_s' % (side, k)] = str(max(100, int(vol / 4800 * w) // 100 * 100))
        return r

    def minutes(self, bar):
        """240 minute points of one day [HH:mm, price, volume, amount], open -> low/high -> high/low -> close."""
        pre, o, h, l, c, v, amt = bar[1:]
        knots = [o, l, h, c] if c >= o else [o, h, l, c]
        prices, weights = [], []
        for i in range(240):
            seg = min(i // 80, 2)
            t = (i - seg * 80) / (80 if seg < 2 else 79)
            p = knots[seg] + (knots[seg + 1] - knots[seg]) * t + (h - l) * 0.06 * math.sin(math.pi * t * 5)
            prices.append(round(min(h, max(l, p)), 2))
            weights.append(1 + 1.5 * (math.exp(-i / 30) + math.exp(-(239 - i) / 30) + math.exp(-abs(i - 120) / 20)))
        vols = [int(v * w / sum(weights)) // 100 * 100 for w in weights]
        vols[-1] += v - sum(vols)
        turn = sum(p * q for p, q in zip(prices, vols)) or 1
        out = []
        for i in range(240):
            m = 570 + i if i < 120 else 780 + i - 120
            out.append(['%02d:%02d' % (m // 60, m % 60), prices[i], vols[i], round(amt * prices[i] * vols[i] / turn)])
        return out


INDICES = [Sec(d, True) for d in STK['indices']]
STOCKS = [Sec(d, False) for d in STK['stocks']]
BY_CODE = {s.code: s for s in INDICES + STOCKS}
KINDS = {'trade': '行业板块', 'gainian': '概念板块', 'diyu': '地域板块'}
SECTORS = {sid: {'id': sid, 'title': title, 'kind': kind, 'members': [s for s in STOCKS if sid in s.sectors]}
           for kind in KINDS for sid, title in STK['sectors'][kind]}


def members(index):
    return [s for s in STOCKS if s.code.startswith(index.d['members'])]


def sector_row(sec):
    ms = sorted(sec['members'], key=lambda s: -s.rate)
    lead = ms[0]
    return {'typeCode': '', 'id': sec['id'], 'title': sec['title'], 'rate': f2(sum(s.rate for s in ms) / len(ms)),
            'name': lead.name, 'price': f2(lead.price), 'change': f2(lead.change), 'changeRate': f2(lead.rate)}


def sectors_of(kind):
    rows = [sector_row(s) for s in SECTORS.values() if s['kind'] == kind and s['members']]
    return sorted(rows, key=lambda r: -float(r['rate']))


def ranked(type_code):
    """Stocks of a ranking group, a sector kind or one sector, best first (down: worst first)."""
    if type_code in ('', 'up', 'down'):
        pool = STOCKS
    elif type_code == 'turnover':
        return sorted(STOCKS, key=lambda s: -s.turnover)
    elif type_code in KINDS:
        pool = [s for s in STOCKS if any(SECTORS[x]['kind'] == type_code for x in s.sectors)]
    elif type_code in SECTORS:
        pool = SECTORS[type_code]['members']
    else:
        pool = []
    return sorted(pool, key=lambda s: s.rate if type_code == 'down' else -s.rate)


def page(rows, p):
    start, count = int(p.get('start') or 0), int(p.get('count') or 20)
    return rows[start * count:(start + 1) * count]


def aggregate(bars, key):
    """Week or month bars from daily bars (oldest first); each dated by its last trading day."""
    out = []
    for b in bars:
        if out and key(out[-1][0]) == key(b[0]):
            a = out[-1]
            out[-1] = [b[0], a[1], a[2], max(a[3], b[3]), min(a[4], b[4]), b[5], a[6] + b[6], a[7] + b[7]]
        else:
            out.append(list(b))
    return out


def week_key(s):
    return datetime.strptime(s, '%Y%m%d').isocalendar()[:2]


def main_force(s):
    """Four money-flow rows (万元) from the last day's amount; main orders lean with the price move."""
    amount = s.bars[-1][7] / 1e4
    lean = max(-0.3, min(0.3, s.rate / 30))
    rows = []
    for i, (title, share) in enumerate((('超大单', 0.18), ('大单', 0.27), ('中单', 0.30), ('小单', 0.25))):
        frac = 0.5 + (lean if i < 2 else -lean) + (zlib.crc32((s.code + title).encode()) % 11 - 5) / 100
        rows.append({'title': title, 'inflow': round(amount * share * frac, 2),
                     'flowOut': round(amount * share * (1 - frac), 2)})
    return rows


# ---------------------------------------------------------------- API (port 8011)


def ok(data=None, msg='', **extra):
    r = {'success': True, 'status': 'success', 'msg': msg, 'data': data}
    r.update(extra)
    return r


def fail(msg):
    return {'success': False, 'status': 'fail', 'msg': msg}


def new_code(tel):
    code = '%06d' % secrets.randbelow(1000000)
    sms_codes[tel] = code
    print('SMS code for %s: %s' % (tel, code), flush=True)
    return code


def add_account(tel, password, nickname=''):
    u = {'id': str(10001 + len(accounts)), 'tel': tel, 'password': password,
         'nickname': nickname or tel[-6:], 'username': nickname or tel[-6:], 'email': '', 'token': ''}
    accounts[tel] = u
    return u


def user_info(u):
    return {'id': u['id'], 'tel': u['tel'], 'nickname': u['nickname'], 'to_ken': u['token']}


def by_id(uid):
    return next((u for u in accounts.values() if u['id'] == uid), None)


def a_login(p):
    u = accounts.get(p.get('tel', ''))
    if not u:
        return fail('该手机号未注册')
    if u['password'] != p.get('password'):
        return fail('密码错误')
    u['token'] = secrets.token_hex(16)
    return ok(user_info(u), '登录成功')


def a_mobile_check(p):
    return fail('该手机号已注册') if p.get('mobile') in accounts else ok(None, '该手机号可以注册')


def a_sendsms(p):
    tel = p.get('tel', '')
    if not re.fullmatch(r'1\d{10}', tel):
        return fail('手机号码格式不正确')
    new_code(tel)
    return ok(None, '验证码已发送')


def code_ok(tel, code):
    return bool(code) and sms_codes.get(tel) == code


def a_register(p):
    tel, pwd = p.get('tel', ''), p.get('password', '')
    if tel in accounts:
        return fail('该手机号已注册')
    if not code_ok(tel, p.get('code')):
        return fail('验证码错误')
    if not pwd:
        return fail('请输入密码')
    sms_codes.pop(tel)
    u = add_account(tel, pwd)
    u['token'] = secrets.token_hex(16)
    return ok(user_info(u), '注册成功')


def a_forget(p):
    tel = p.get('tel', '')
    u = accounts.get(tel)
    if not u:
        return fail('该手机号未注册')
    if not code_ok(tel, p.get('code')):
        return fail('验证码错误')
    if not p.get('password'):
        return fail('请输入密码')
    sms_codes.pop(tel)
    u['password'] = p['password']
    return ok(user_info(u), '密码修改成功')


def a_feedback(p):
    if not p.get('content', '').strip():
        return fail('反馈内容不能为空')
    feedback.append({k: p[k] for k in ('content', 'email', 'userId', 'deviceId') if p.get(k)})
    return ok(None, '感谢您的反馈')


def a_token(p):
    u = next((u for u in accounts.values() if u['token'] and u['token'] == p.get('to_ken')), None)
    return ok(user_info(u)) if u else fail('登录已失效，请重新登录')


def a_logoff(p):
    u = by_id(p.get('userId', ''))
    if u:
        u['token'] = ''
    return ok()


def selfstock(fn):
    def call(p):
        uid = p.get('userId', '')
        if not by_id(uid):
            return fail('请先登录')
        return fn(watch.setdefault(uid, []), p)
    return call


@selfstock
def a_ss_list(lst, p):
    return ok(msg='', list=[{'stock_code': c, 'stock_name': quote(n)} for c, n in lst])


@selfstock
def a_ss_update(lst, p):
    items = [x.split('|', 1) for x in p.get('stocks', '').split(',') if x.strip()]
    lst[:] = [[x[0], x[1] if len(x) > 1 else ''] for x in items]
    return ok()


@selfstock
def a_ss_add(lst, p):
    code = p.get('stock_code', '')
    if not code:
        return fail('股票代码不能为空')
    if code not in [c for c, n in lst]:
        lst.append([code, p.get('stock_name') or (BY_CODE[code].name if code in BY_CODE else '')])
    return ok()


@selfstock
def a_ss_delete(lst, p):
    lst[:] = [x for x in lst if x[0] != p.get('stock_code')]
    return ok()


def with_sec(fn):
    def call(p):
        s = BY_CODE.get(p.get('code', ''))
        return fn(s, p) if s else fail('股票代码不存在')
    return call


@with_sec
def a_info(s, p):
    return ok(s.info())


@with_sec
def a_capital(s, p):
    if s.type != '1':
        return fail('仅指数提供资金流向')
    ms, rows = members(s), []
    for sec in SECTORS.values():
        part = [m for m in ms if m in sec['members']]
        if sec['kind'] == 'trade' and part:
            net = sum(r['inflow'] - r['flowOut'] for m in part for r in main_force(m)[:2])
            rows.append({'name': sec['title'], 'avg_changeratio': round(sum(m.rate for m in part) / len(part) / 100, 4),
                         'netamount': round(net, 2)})
    return ok(sorted(rows, key=lambda r: -r['netamount']))


@with_sec
def a_minute(s, p):
    last, out = s.pre, []
    for t, price, vol, amt in s.minutes(s.bars[-1]):
        out.append({'datetime': t, 'price': price, 'volumn': vol, 'volumnPrice': amt, 'color': 1 if price >= last else 0})
        last = price
    return ok(out)


@with_sec
def a_fivedays(s, p):
    days = []
    for bar in reversed(s.bars[-5:]):
        cv = ca = 0
        pts = []
        for t, price, vol, amt in s.minutes(bar):
            cv, ca = cv + vol, ca + amt
            pts.append('%s~%s~%d~%d' % (t.replace(':', ''), f2(price), cv, ca))
        days.append({'prec': bar[1], 'date': bar[0][2:], 'data': '^'.join(pts)})
    return ok(days)


def bars_endpoint(key):
    @with_sec
    def call(s, p):
        bars = aggregate(s.bars, key) if key else s.bars
        return ok([[b[0], f2(b[1])] + [f2(x) for x in b[2:6]] + [str(b[6]), str(b[7])] for b in reversed(bars)])
    return call


@with_sec
def a_profits(s, p):
    if s.type == '1':
        return fail('指数没有财务数据')
    inc, exp, other = s.d['fin']
    q, g = STK['quarters'][-1], s.d['growth'][-1]
    return ok({'updateDate': '%s-%s-%s' % (q[:4], q[4:6], q[6:]), 'perEarnings': f2(s.d['eps']),
               'incomeRate': f2(g[0]), 'expenditureRate': f2(exp / inc * 100), 'profitRate': f2(g[1]),
               'totalIncome': f2(inc), 'totalExpenditure': f2(exp), 'netProfit': f2(inc - exp + other),
               'otherIncome': f2(other), 'totalOtherIncome': f2(other)})


@with_sec
def a_company(s, p):
    if s.type == '1':
        return fail('指数没有公司资料')
    name, listed, business = s.d['company']
    trade = next((SECTORS[x]['title'] for x in s.sectors if SECTORS[x]['kind'] == 'trade'), '')
    return ok({'companyName': name, 'marketDate': listed, 'newTotalMoney': f2(s.d['total']), 'plateName': trade,
               'mainBusiness': business,
               'data': [{'title': t, 'incomeRate': g[0], 'profitRate': g[1]} for t, g in zip(STK['quarters'], s.d['growth'])]})


@with_sec
def a_mainforce(s, p):
    return ok(main_force(s))


def a_search(p):
    key = p.get('key', '').strip().lower()
    hits = [s for s in INDICES + STOCKS if key in s.code or key in s.py or key in s.name.lower()][:20]
    return '\n'.join(quote('%s|%s|%s|%s' % (s.code, s.py, s.name, s.type)) for s in hits) + '\n'


def a_newdata(p):
    return ok([BY_CODE[c].book() for c in p.get('code', '').split(',') if c in BY_CODE])


def a_indexlist(p):
    return ok([s.info() for s in INDICES])


def a_updown(p):
    tc = p.get('typeCode', '')
    if tc:
        return ok([s.row() for s in page(ranked(tc), p)])
    groups = [{'name': n, 'typeCode': tc, 'data': [s.row() for s in ranked(tc)[:5]]}
              for n, tc in (('涨幅榜', 'up'), ('跌幅榜', 'down'), ('换手率榜', 'turnover'))]
    groups += [{'name': n, 'typeCode': k, 'data': sectors_of(k)[:6]} for k, n in KINDS.items()]
    return ok(groups)


def a_tradeupdown(p):
    tc, rows = p.get('typeCode', ''), []
    for kind in ([tc] if tc in KINDS else KINDS):
        if int(p.get('start') or 0) == 0:
            rows.append({'typeCode': kind, 'title': KINDS[kind], 'name': KINDS[kind]})
        rows += page(sectors_of(kind), p)
    return ok(rows)


API = {
    'user/login.php': a_login, 'API/user/mobile/check': a_mobile_check, 'user/sendsms.php': a_sendsms,
    'user/register.php': a_register, 'user/forgetpassword.php': a_forget, 'user/feedback.php': a_feedback,
    'API/user/login/to_ken': a_token, 'API/user/logoff': a_logoff,
    'API/selfstock/list': a_ss_list, 'API/selfstock/update': a_ss_update,
    'API/selfstock/add': a_ss_add, 'API/selfstock/delete': a_ss_delete,
    'stockinfo.php': a_info, 'stockcapital.php': a_capital, 'stockminute.php': a_minute,
    'stockfivedays.php': a_fivedays, 'stockdays.php': bars_endpoint(None),
    'stockweeks.php': bars_endpoint(week_key), 'stockmonths.php': bars_endpoint(lambda s: s[:6]),
    'stockprofits.php': a_profits, 'stockcompany.php': a_company, 'stockmainforce.php': a_mainforce,
    'search.php': a_search, 'stocknewdata.php': a_newdata, 'stockindexlist.php': a_indexlist,
    'updownlist.php': a_updown, 'tradeupdownList.php': a_tradeupdown,
}

# ---------------------------------------------------------------- portal (port 80)


def res(status='1', msg='', **extra):
    r = {'status': status, 'msg': msg}
    r.update(extra)
    return r


def portal_user(u):
    return {'userId': u['id'], 'username': u['username'], 'nickname': u['nickname'], 'tel': u['tel'], 'email': u['email']}


def p_sendsms(p, tel):
    if not re.fullmatch(r'1\d{10}', tel):
        return res('0', '手机号码格式不正确')
    new_code(tel)
    return res(msg='验证码已发送', result={'tel': tel})


def p_check_mobile(p):
    return res('0', '该手机号已注册') if p.get('tel') in accounts else res(msg='该手机号可以注册')


def p_register(p):
    tel, pwd = p.get('tel', ''), p.get('password', '')
    if not re.fullmatch(r'1\d{10}', tel) or not pwd:
        return res('0', '请输入正确的手机号和密码')
    if tel in accounts:
        return res('0', '该手机号已注册')
    if not code_ok(tel, p.get('code')):
        return res('0', '验证码错误')
    sms_codes.pop(tel)
    add_account(tel, pwd, p.get('nickname', ''))
    return res(msg='注册成功')


def p_login(p):
    tel, pwd = p.get('tel', ''), p.get('password', '')
    if not tel or not pwd:
        return res('0', '请输入手机号和密码')
    u = accounts.get(tel)
    if not u:
        return res('0', '该手机号未注册')
    if u['password'] != pwd:
        return res('0', '密码错误')
    return res(msg='登录成功', result=[portal_user(u)])


def p_find_mobile(p):
    u = accounts.get(p.get('tel', ''))
    if not u:
        return res('0', '该手机号未注册')
    new_code(u['tel'])
    return res(msg='验证码已发送', userobject=[dict(portal_user(u), status='1')])


def p_find_update(p):
    u = by_id(str(p.get('userId', '')))
    if not u:
        return res('0', '用户不存在')
    if not code_ok(u['tel'], p.get('code')):
        return res('0', '验证码错误')
    if not p.get('password'):
        return res('0', '请输入新密码')
    sms_codes.pop(u['tel'])
    u['password'] = p['password']
    return res(msg='密码修改成功')


def p_advisers(p):
    keys = ('id attnewnamepic name classificationid post introduction idea certificatec recommend labels navorder '
            'level attachmentid ageshares experience friendnumbers').split()
    rows = [dict({k: a.get(k, '') for k in keys}, classificationid='1', navorder=str(i + 1), status=1)
            for i, a in enumerate(ADV['advisers'])]
    return res(AdviserObject=rows)


def p_questions(p, aid):
    rows = [{'id': q['id'], 'question': q['question'], 'reply': q['reply'], 'contact': q['contact'],
             'replydate': q['replytime'][:10], 'replytime': q['replytime'], 'status': 1 if q['reply'] else 0}
            for q in questions.get(aid, [])]
    return res(QuestObject=rows)


def p_quest_add(p):
    aid, text = str(p.get('towhomid', '')), p.get('question', '').strip()
    if aid not in {a['id'] for a in ADV['advisers']}:
        return res('0', '投顾不存在')
    if not text:
        return res('0', '问题不能为空')
    qid = str(1 + max(int(q['id']) for qs in questions.values() for q in qs))
    questions.setdefault(aid, []).insert(0, {'id': qid, 'question': text, 'reply': '', 'replytime': '',
                                             'contact': p.get('contact', '')})
    return res(msg='提问成功')


def p_children(p, pid):
    rows = [{'id': c['id'], 'nav_order': i + 1, 'name': c['name'], 'is_top_nav': '0', 'is_index': '0', 'Pid': pid,
             'custom_link_url': '', 'recommend': '0', 'status': 1}
            for i, c in enumerate(x for x in CAT['categories'] if x['pid'] == pid)]
    return res(count=len(rows), ChildrenCatgoryObject=rows)


def article(a, full):
    names = {c['id']: c['name'] for c in CAT['categories']}
    r = {'id': a['id'], 'title': a['title'], 'author': a['author'], 'uid': '1', 'cid': a['cid'], 'keyword': '',
         'create_date': java_date(a['date']), 'channel_pic_id': '', 'status': '1', 'publish_date': java_date(a['date']),
         'cname': names[a['cid']], 'summary': a['summary'], 'recommend': '0'}
    if full:
        r['content'] = a['content']
    else:
        r['attrs'] = [{'id': a['id'], 'size': str(len(png(a['pic']))), 'newName': a['pic'], 'suffix': 'png',
                       'tid': a['id'], 'isImg': '1', 'oldName': a['pic'], 'type': 'image', 'isAttach': '0',
                       'isIndexPic': '1'}]
    return r


def p_content_list(p, cid):
    rows = sorted((a for a in CAT['articles'] if a['cid'] == cid), key=lambda a: a['date'], reverse=True)
    return res(count=len(rows), CatgoryContentList=[article(a, False) for a in rows])


def p_content_object(p, aid):
    return res(CatgoryContentObject=[article(a, True) for a in CAT['articles'] if a['id'] == aid])


def p_live(p, aid):
    rows = sorted((x for x in ADV['live'] if aid in ('0', x['adviser'])), key=lambda x: x['time'], reverse=True)
    return res(LiveObject=[{'title': x['title'], 'created_at': epoch(x['time'])} for x in rows])


def p_update(p):
    return res(**UPDATE)


PORTAL = [(re.compile(r), f) for r, f in (
    (r'enter/sendsms/([^/]+)', p_sendsms), (r'enter/check/mobile', p_check_mobile), (r'enter/goodluck', p_register),
    (r'enter/login', p_login), (r'findpass/check/mobile', p_find_mobile), (r'findpass/check/update', p_find_update),
    (r'portal/adviser/list', p_advisers), (r'portal/quest/userlist/([^/]+)', p_questions),
    (r'portal/quest/add', p_quest_add), (r'portal/PidCatgoryIdListChildren/([^/]+)', p_children),
    (r'portal/catgorycontentlist/([^/]+)', p_content_list), (r'portal/catgorycontentobject/([^/]+)', p_content_object),
    (r'portal/live/list/([^/]+)', p_live), (r'update/upgrade', p_update))]


def stub_control(path, p):
    if path == '/stub/update':
        if p.get('versionCode'):
            set_update(p['versionCode'], p.get('versionName'))
        return UPDATE
    if path == '/stub/feedback':
        return feedback
    if path == '/stub/sms':
        return sms_codes.get(p.get('tel'), '')
    if path == '/stub/fail':
        fails.add(p.get('path', ''))
        return ok()
    return None

# ---------------------------------------------------------------- HTTP


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, *args):
        pass

    def body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            out = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(n) if n else b''

    def params(self, query):
        p = dict(parse_qsl(query, keep_blank_values=True))
        raw = self.body().decode('utf-8', 'replace').strip()
        if raw.startswith('{'):
            try:
                p.update({k: v if isinstance(v, str) else json.dumps(v) for k, v in json.loads(raw).items() if v is not None})
            except ValueError:
                pass
        elif raw:
            p.update(parse_qsl(raw, keep_blank_values=True))
        return p

    def send(self, code, body, ctype='application/json;charset=UTF-8'):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        u = urlsplit(self.path)
        target = u if u.scheme else urlsplit('//' + self.headers.get('Host', ''))
        host, path = target.hostname or '', u.path
        p = self.params(u.query)
        if host not in ('', '203.0.113.10', '127.0.0.1', 'localhost'):
            return self.send(404, fail('host not served: ' + host))
        if u.scheme or host == '203.0.113.10':
            api = (target.port or 80) == 8011
        else:
            api = path.startswith('/api/')
        with LOCK:
            down = api and path[5:] in fails
            if down:
                fails.remove(path[5:])
        if down:
            return self.send(503, fail('unavailable'))
        try:
            answer = self.route(api, path, p)
        except Exception as e:  # a malformed parameter: say so instead of dropping the connection
            traceback.print_exc()
            return self.send(500, fail('%s: %s' % (type(e).__name__, e)))
        if answer is None and not api and path.startswith('/admin/resources/upload/') and path[24:] in IMAGES:
            return self.send(200, png(path[24:]), 'image/png')
        if answer is None:
            return self.send(404, fail('not found: ' + path) if api else res('0', 'not found: ' + path))
        if isinstance(answer, str):
            return self.send(200, answer, 'text/plain;charset=UTF-8')
        self.send(200, answer)

    do_POST = do_GET

    def route(self, api, path, p):
        with LOCK:
            answer = stub_control(path, p)
            if answer is None and api and path.startswith('/api/'):
                fn = API.get(path[5:])
                answer = fn(p) if fn else None
            elif answer is None and not api and path.startswith('/rest/rest/'):
                for rx, fn in PORTAL:
                    m = rx.fullmatch(path[11:])
                    if m:
                        answer = fn(p, *m.groups())
                        break
        return answer


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('stub server ready on 127.0.0.1:%d' % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
