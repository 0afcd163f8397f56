// STAND-IN for the fleet backend, for running and testing the driver app locally. It is not the real
// service: it serves only the REST paths and socket.io events of the app's start chain (fleet check,
// OAuth token, socket login, sign-in by SMS code, password or referral token, reset password, device token,
// book in/off, deposit check, location updates over "f1" or /api/location/f1, queues, street hail, heat map), keeps all state in memory, seeded from seed.json (or $BACKEND_SEED), and "sends" SMS by
// writing them to the log and to an outbox that the test-only endpoint GET /__test__/sms returns.
// Start: `npm start` (port $BACKEND_PORT, default 8080, the port of the "local" preset in src/main/assets/server.json; host $BACKEND_HOST, default 127.0.0.1).
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const PORT = Number(process.env.BACKEND_PORT || 8080);
const HOST = process.env.BACKEND_HOST || '127.0.0.1';
const TEST_API = process.env.BACKEND_TEST_API !== '0';
const seed = JSON.parse(fs.readFileSync(process.env.BACKEND_SEED || path.join(__dirname, 'seed.json'), 'utf8'));

const fleets = new Map(seed.fleets.map((f) => [f.fleetId, { ...f }]));
const drivers = seed.drivers.map((d) => ({ ...d, sessions: new Set(), status: 'offline' }));
const vehicles = new Map(seed.vehicles.map((v) => [v.vehicleId, { ...v }]));
const queues = new Map((seed.queues || []).map((q) => [q.queueId, { ...q, members: [] }])); // members: userIds in order
const bookings = new Map((seed.bookings || []).map((b) => [b.bookId, { ...b }])); // bookId -> booking (seeded, street hails)
// Job 13: the drivers' reservations (seed "trips"), bookId -> booking in the wire shape the app reads (Book.BookAdapter);
// a seeded "pickUpInMinutes" sets request.pickUpTime that many minutes after the stand-in starts (ISO-8601 UTC).
const inMinutes = (m) => new Date(Date.now() + m * 60000).toISOString();
const trips = new Map((seed.trips || []).map((t) => {
  const { pickUpInMinutes, ...rest } = t;
  const request = { ...(t.request || {}) };
  if (pickUpInMinutes != null) request.pickUpTime = inMinutes(pickUpInMinutes);
  return [t.bookId || t.tripId, { ...rest, request }];
}));
const flights = (seed.flights || []).map((f) => ({ ...f, filed_departuretime: Math.floor((Date.now() + f.departInMinutes * 60000) / 1000),
  estimatedarrivaltime: Math.floor((Date.now() + f.arriveInMinutes * 60000) / 1000) }));
const smsCodes = new Map(); // fleetId|digits -> { code, expires }
const outbox = []; // { to, text, at }
const tokens = new Map(); // access_token -> { userId, fleetId, expires }
const SMS_TTL_MS = 5 * 60 * 1000;
const TOKEN_TTL_S = 3600;

const log = (...a) => console.log(new Date().toISOString(), ...a);
const digits = (s) => String(s == null ? '' : s).replace(/[^0-9]/g, '');

// Version strings such as "4.6.4700": true when a is older than b.
function older(a, b) {
  const pa = String(a).split('.').map(Number), pb = String(b).split('.').map(Number);
  for (let i = 0; i < Math.max(pa.length, pb.length); i++) {
    const x = pa[i] || 0, y = pb[i] || 0;
    if (x !== y) return x < y;
  }
  return false;
}

// A phone arrives as {number, country}, as "{number=.., country=..}" (a map sent as a form field) or as digits.
function readPhone(p) {
  if (p == null) return { number: '', country: '' };
  if (typeof p === 'string') {
    const m = /^\{(.*)\}$/.exec(p.trim());
    if (!m) return { number: digits(p), country: '' };
    p = Object.fromEntries(m[1].split(',').map((kv) => kv.split('=').map((s) => s.trim())));
  }
  return { number: digits(p.number), country: String(p.country || '').toLowerCase() };
}

function findDriverByPhone(fleetId, phone) {
  return drivers.find((d) => d.fleetId === fleetId &&
    (!phone.country || phone.country === d.phone.country.toLowerCase()) &&
    (phone.number === d.phone.number || phone.number === d.phone.code + d.phone.number ||
     phone.number.replace(/^0+/, '') === d.phone.number));
}

function profileOf(d) {
  return {
    userId: d.userId, fleetId: d.fleetId, userName: d.userName, firstName: d.firstName, lastName: d.lastName,
    gender: d.gender, email: d.email, avatar: d.avatar, isActive: d.active, isComplete: d.complete,
    deviceToken: d.deviceToken || '', imei: d.imei || '',
    phone: { country: d.phone.country, number: d.phone.number, full: '+' + d.phone.code + d.phone.number },
    driverInfo: d.driverInfo, status: d.status,
    vehicles: d.vehicleIds.map((id) => vehicles.get(id)).filter(Boolean),
  };
}

function sendSms(d, text) {
  const to = '+' + d.phone.code + d.phone.number;
  outbox.push({ to, number: d.phone.number, text, at: new Date().toISOString() });
  log(`SMS to ${to}: ${text}`);
}

function fleetInfo(q) {
  const f = fleets.get(String(q.fleetId || ''));
  if (!f) return { returnCode: 304, msg: 'fleet not found' };
  return {
    returnCode: 200, fleetId: f.fleetId, name: f.name, isActive: f.active, isPassword: f.isPassword,
    isSmsVerifyDriver: f.isSmsVerifyDriver, regBy: f.regBy, country: f.country, countryCode: f.countryCode,
    isShowSignUpLink: f.isShowSignUpLink, termAndPolicy: f.termAndPolicy, fleetToken: f.fleetToken,
    signUpModule: f.signUpModule, currentRev: f.currentRev,
  };
}

// POST /oauth/app/token: client_id "<fleetId>_d" with the fleet's secret, then grant "password"
// (username, password) or "device_token" (phone, device_token of a device that signed in).
function oauthToken(q) {
  const fail = (error, message) => ({ status: 400, body: { error, message } });
  const fleetId = String(q.client_id || '').replace(/_d$/, '');
  const f = fleets.get(fleetId);
  if (!f || q.client_id !== fleetId + '_d' || q.client_secret !== f.fleetToken) return fail('invalid_client', 'unknown client');
  let d;
  if (q.grant_type === 'password') {
    d = drivers.find((x) => x.fleetId === fleetId && x.userName === q.username);
    if (!d || d.password !== q.password) return fail('invalid_grant', 'wrong username or password');
  } else if (q.grant_type === 'device_token') {
    d = findDriverByPhone(fleetId, readPhone(q.phone));
    if (!d || !q.device_token || !d.sessions.has(String(q.device_token))) return fail('invalid_grant', 'unknown device');
  } else return fail('unsupported_grant_type', 'grant_type must be password or device_token');
  if (!d.active) return fail('invalid_grant', 'account inactive');
  const access = crypto.randomBytes(24).toString('hex');
  tokens.set(access, { userId: d.userId, fleetId, expires: Date.now() + TOKEN_TTL_S * 1000 });
  return { status: 200, body: { access_token: access, token_type: 'Bearer', expires_in: TOKEN_TTL_S, userId: d.userId } };
}

// POST /api/v2/resetPassword {phone:{country, number}, fleetId, appType}: 1 = new password sent by SMS,
// 0 = phone number not valid, -1 = no driver with that phone in the fleet.
function resetPassword(q) {
  const f = fleets.get(String(q.fleetId || ''));
  if (!f) return { returnCode: 304, msg: 'fleet not found' };
  const phone = readPhone(q.phone);
  if (phone.number.length < 6 || phone.number.length > 15) return { returnCode: 0 };
  const d = findDriverByPhone(f.fleetId, phone);
  if (!d) return { returnCode: -1 };
  d.password = crypto.randomBytes(6).toString('base64').replace(/[^a-zA-Z0-9]/g, 'x').slice(0, 8);
  d.sessions.clear();
  for (const [t, v] of tokens) if (v.userId === d.userId) tokens.delete(t);
  sendSms(d, `Your new password is ${d.password}`);
  return { returnCode: 1 };
}

// Socket "login". Return codes as the app reads them (LauncherFragment, SignInFragment):
// 1 signed in, 2 SMS code sent (enter it), 3 wrong or expired SMS code, 4 phone/username not registered,
// 5 phone number not valid, 7 app too old (update), 8 account inactive, 9 password required,
// 11 wrong password or session no longer valid, 12 fleet inactive, 6 maintenance, 16 unknown fleet (re-check it).
function login(q, socket) {
  const f = fleets.get(String(q.fleetId || ''));
  if (!f) return { returnCode: 16, msg: 'fleet not found' };
  if (f.maintenance) return { returnCode: 6 };
  if (!f.active) return { returnCode: 12 };
  const rev = q.appVersion || q.version;
  if (rev && f.minRev && older(rev, f.minRev)) {
    return { returnCode: 7, currentRev: f.currentRev, packageId: f.packageId, whatIsNew: f.whatIsNew };
  }
  const userName = String(q.username || q.userName || '').trim();
  let d;
  if (userName) {
    d = drivers.find((x) => x.fleetId === f.fleetId && x.userName === userName);
  } else {
    const phone = readPhone(q.phone);
    if (phone.number.length < 6 || phone.number.length > 15) return { returnCode: 5 };
    d = findDriverByPhone(f.fleetId, phone);
  }
  if (!d) return { returnCode: 4 };
  if (!d.active) return { returnCode: 8 };
  const device = String(q.imei || q.ime || q.SSAID || q.deviceId || q.deviceToken || q.regId || '');
  const password = q.password == null ? '' : String(q.password);
  const code = q.verifyCode == null ? '' : String(q.verifyCode);
  if (code === '1' && !(f.isPassword && password)) {
    // Auto-login with the cached profile: the device must have signed in before.
    if (!device || !d.sessions.has(device)) return { returnCode: 11 };
  } else if (f.isPassword || userName) {
    if (!password) return { returnCode: 9 };
    if (password !== d.password) return { returnCode: 11 };
  } else if (f.isSmsVerifyDriver) {
    const key = f.fleetId + '|' + d.phone.number;
    const sent = smsCodes.get(key);
    if (!code) {
      const fresh = String(crypto.randomInt(0, 10000)).padStart(4, '0');
      smsCodes.set(key, { code: fresh, expires: Date.now() + SMS_TTL_MS });
      sendSms(d, `Your verification code is ${fresh}`);
      return { returnCode: 2 };
    }
    if (!sent || sent.expires < Date.now() || sent.code !== code.padStart(4, '0')) return { returnCode: 3 };
    smsCodes.delete(key);
  }
  if (device) d.sessions.add(device);
  if (q.deviceToken || q.regId) d.deviceToken = String(q.deviceToken || q.regId);
  if (q.imei || q.ime || q.SSAID) d.imei = String(q.imei || q.ime || q.SSAID);
  socket.data.userId = d.userId;
  socket.data.device = device;
  return {
    returnCode: 1, currentRev: f.currentRev, packageId: f.packageId, whatIsNew: f.whatIsNew, response: profileOf(d),
    settings: { fleetId: f.fleetId, name: f.name, ...(f.settings || {}) }, vehicleTypes: f.vehicleTypes || [], operation: operationOf(d),
  };
}

// Taxi-rank queues (job 7) and street hails (job 8).
const QUEUE_LIST_RADIUS_M = 5000;
function metres(lat1, lng1, lat2, lng2) {
  const r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
  const a = Math.sin(dLat / 2) ** 2 + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLng / 2) ** 2;
  return 2 * 6371000 * Math.asin(Math.sqrt(a));
}
const queueOf = (userId) => [...queues.values()].find((q) => q.members.includes(userId));
const queueInfoOf = (q) => ({ queueId: q.queueId, name: q.name, range: q.range, timeRules: { unavailable: q.unavailable } });
// Place in the queue as "position/size"; "0" when the driver is not in it.
const positionIn = (q, userId) => (q && q.members.includes(userId) ? `${q.members.indexOf(userId) + 1}/${q.members.length}` : '0');

// The driver's operation state sent with a good login: book-in status (1 in, 2 off), queue, vehicle.
function operationOf(d) {
  const q = queueOf(d.userId);
  const v = vehicles.get(d.vehicleIds[0]);
  return {
    status: d.status === 'online' ? 1 : 2, queueId: q ? q.queueId : null, position: q ? positionIn(q, d.userId) : null,
    queueInfo: q ? queueInfoOf(q) : null,
    vehicle: v ? { vehicleId: v.vehicleId, vehicleType: v.vehicleType, plateNumber: v.plateNumber } : null,
  };
}

function readBody(req) {
  return new Promise((resolve) => {
    let raw = '';
    req.on('data', (c) => { raw += c; });
    req.on('end', () => {
      const type = String(req.headers['content-type'] || '');
      try {
        if (!raw) resolve({});
        else if (type.includes('json')) resolve(JSON.parse(raw));
        else resolve(Object.fromEntries(new URLSearchParams(raw)));
      } catch (e) { resolve(null); }
    });
  });
}

// Job 6: a driver's last position (socket "f1" or POST /api/location/f1 {geo: [lat, lng], bookId: [...]}).
function storePosition(d, lat, lng, bookIds) {
  lat = Number(lat); lng = Number(lng);
  if (!Number.isFinite(lat) || !Number.isFinite(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
    return { returnCode: 400, msg: 'invalid position' };
  }
  d.position = { lat, lng, bookIds: (bookIds || []).map(String), at: new Date().toISOString() };
  return { returnCode: 200 };
}

function driverOfToken(req) {
  const m = /^Bearer\s+(\S+)/i.exec(String(req.headers.authorization || ''));
  const t = m && tokens.get(m[1]);
  return t && t.expires > Date.now() ? drivers.find((d) => d.userId === t.userId) : null;
}

const routes = {
  '/api/fleet/info': (q) => ({ status: 200, body: fleetInfo(q) }),
  '/oauth/app/token': oauthToken,
  '/api/v2/resetPassword': (q) => ({ status: 200, body: resetPassword(q) }),
  '/api/log_level': (q) => {
    const f = fleets.get(String(q.fleetId || q.params || ''));
    return { status: 200, body: { returnCode: f ? 200 : 304, level: f ? f.logLevel : 0 } };
  },
};
// Job 6: location upload over REST when the socket is not connected.
routes['/api/location/f1'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const geo = Array.isArray(q.geo) ? q.geo : String(q.geo || '').replace(/[\[\]]/g, '').split(',');
  const ids = Array.isArray(q.bookId) ? q.bookId : [];
  return { status: 200, body: storePosition(d, geo[0], geo[1], ids) };
};
// Main screen, trips and more pages: REST paths of the driver a bearer token belongs to. A missing or expired token
// is answered 401 with the error the app renews its token on (invalid_request).
const unauthorized = { status: 401, body: { error: 'invalid_request', message: 'token missing or expired' } };
// Job 33 (about): the fleet's about page setting for drivers (fleet settings "about", else the built-in page).
const avatars = new Map(); // job 30: uploaded avatar images by path
routes['/api/v3/about/get_content'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const f = fleets.get(d.fleetId);
  return { status: 200, body: { returnCode: 200, response: (f.settings && f.settings.about) || {} } };
};
// Intercity routes of the driver's fleet (seed "routes"), 10 a page from page 1; route-notifications: the
// routes the driver asked to be told about (checked).
routes['/api/v3/intercity/routes'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const page = Math.max(1, Number(q.page) || 1);
  const list = (seed.routes || []).filter((r) => r.fleetId === d.fleetId);
  return { status: 200, body: list.slice((page - 1) * 10, page * 10) };
};
routes['/api/v3/intercity/route-notifications'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const checked = new Set(d.routeNotifications || []);
  return { status: 200, body: { notifications: (seed.routes || []).filter((r) => checked.has(r.routeId)).map((r) => ({ ...r, check: true })) } };
};
// get_wallet_info {zoneId | currencyISO}: the driver's cash and credit wallet balances (seed "wallet", else 0), the
// fleet's top-up limits in that currency and the driver's bank account (number, whether it is verified).
routes['/api/v3/get_wallet_info'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const f = fleets.get(d.fleetId);
  const currencyISO = String(q.currencyISO || (d.wallet && d.wallet.currencyISO) || f.currencyISO || 'USD');
  const w = d.wallet || {};
  const balance = (d.creditBalances || []).find((v) => v.currencyISO === currencyISO);
  const cash = Number(w.cash || 0), credit = Number(balance ? balance.value : w.credit || 0);
  return { status: 200, body: { returnCode: 200, response: {
    cashWallet: { cashWallet: { currencyISO, currentBalance: cash, pendingBalance: 0, availableBalance: cash }, ...cashTransfers(f, currencyISO) },
    creditWallet: { creditWallet: { currencyISO, value: credit }, ...topUpLimits(f, currencyISO) },
    bankAccount: d.bankAccount ? { accountName: d.bankAccount.accountName, bankNumber: d.bankAccount.bankNumber, isVerified: d.bankAccount.isVerified } : null,
  } } };
};
// Job 23, credit wallet top-up. The fleet's limits and preset amounts by currency (fleet "topUpByCurrencies").
const topUpOf = (f, currencyISO) => (f.topUpByCurrencies || []).find((t) => t.currencyISO === currencyISO);
function topUpLimits(f, currencyISO) {
  const t = topUpOf(f, currencyISO) || { minimum: 0, maximum: 0 };
  return { minimum: { currencyISO, value: Number(t.minimum) }, maximum: { currencyISO, value: Number(t.maximum) } };
}
const inLimits = (f, currencyISO, amount) => {
  const t = topUpOf(f, currencyISO);
  return !!t && amount >= t.minimum && (!(t.maximum > 0) || amount <= t.maximum);
};
// The fleet's active payment gateway of a type (credit, Wallet), optionally a named one (settings paymentClearanceHouses).
const gatewayOf = (f, type, name) => ((f.settings || {}).paymentClearanceHouses || [])
  .find((h) => h.type === type && h.isActive && (!name || h.gateway === name));
// Adds a top-up to the driver's credit balance in that currency and to the credit history (type 0 card, 3 wallet, 1 other).
function addCredit(d, currencyISO, amount, type, reason) {
  d.creditBalances = d.creditBalances || [];
  let b = d.creditBalances.find((v) => v.currencyISO === currencyISO);
  if (!b) d.creditBalances.push(b = { currencyISO, value: 0 });
  b.value = Math.round((b.value + amount) * 100) / 100;
  (d.creditHistory = d.creditHistory || []).push({ reason, dateAndTime: new Date().toISOString(), bookingId: null, channelLog: null, type, amount, currency: currencyISO });
}
// GET default_value_topup?fleetId: the preset amounts, one entry a button, its value in each currency of the fleet.
routes['/api/setting/default_value_topup'] = (q) => {
  const f = fleets.get(String(q.fleetId || ''));
  if (!f) return { status: 404, body: { error: 'not_found', message: 'fleet not found' } };
  const list = f.topUpByCurrencies || [];
  const count = Math.max(0, ...list.map((t) => (t.presets || []).length));
  const driverApp = [...Array(count).keys()].map((i) => ({ values: list.map((t) => ({ currencyISO: t.currencyISO, value: (t.presets || [])[i] || 0 })) }));
  return { status: 200, body: { returnCode: 200, driverApp } };
};
// topup_by_wallet {data3ds, amount, currencyISO, gateway, ...}: a top-up through the fleet's Wallet gateway, whose payment
// page the stand-in serves itself (/wallet-gateway/pay/<id>). Without data3ds: 476 = amount outside the fleet's limits,
// 525 = no such active Wallet gateway, else 200 with response.url, the page. With data3ds (the page's return address,
// status paid or canceled): 200 {transactionId} = paid, the amount credited; 410 = canceled on the page; 404 = unknown.
const walletPayments = new Map(); // transactionId -> { userId, amount, currencyISO, gateway, status }
routes['/api/v3/topup_by_wallet'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const f = fleets.get(d.fleetId);
  const answer = (returnCode, response) => ({ status: 200, body: { returnCode, response } });
  if (!gatewayOf(f, 'Wallet', q.gateway)) return answer(525, { message: 'gateway not available' });
  if (q.data3ds) {
    const [, id, status] = /\/topup\/([^/]+)\/([a-z]+)$/.exec(String(q.data3ds)) || [];
    const p = walletPayments.get(id || '');
    if (!p || p.userId !== d.userId || p.status !== 'open') return answer(404, { message: 'payment not found' });
    p.status = status === 'paid' ? 'paid' : 'canceled';
    if (p.status !== 'paid') return answer(410, { message: 'payment canceled' });
    addCredit(d, p.currencyISO, p.amount, 3, p.transactionId);
    return answer(200, { transactionId: p.transactionId });
  }
  const amount = Number(q.amount), currencyISO = String(q.currencyISO || f.currencyISO);
  if (!inLimits(f, currencyISO, amount)) return answer(476, { message: 'amount outside the limits' });
  const transactionId = 'W' + crypto.randomBytes(4).toString('hex').toUpperCase();
  walletPayments.set(transactionId, { transactionId, userId: d.userId, amount, currencyISO, gateway: q.gateway, status: 'open' });
  return answer(200, { url: `http://${req.headers.host}/wallet-gateway/pay/${transactionId}`, type: 'url' });
};
// The Wallet gateway's payment page: the amount and two links to the gateway's return address (another host, which
// the app hands back as data3ds), paid or canceled.
routes['/wallet-gateway/pay/:id'] = (q) => {
  const p = walletPayments.get(q.id);
  if (!p) return { status: 404, body: { error: 'not_found' } };
  const back = (status) => `http://return.wallet-gateway.invalid/topup/${p.transactionId}/${status}`;
  return { status: 200, type: 'text/html', body: `<!DOCTYPE html><html><body><h1>${p.gateway}</h1><p>Top up ${p.amount} ${p.currencyISO}</p>` +
    `<a id="pay" href="${back('paid')}">Pay</a> <a id="cancel" href="${back('canceled')}">Cancel</a></body></html>` };
};
// Jobs 22-23 (wallets): driver-deposit-mobile {from, size, criteria: {driverId, timezone}, fleetId}: one page of
// the credit wallet's history (seed driver "creditHistory"), newest first; another driver's history is refused.
routes['/api/v1/report/driver-deposit-mobile'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  if ((q.criteria || {}).driverId && q.criteria.driverId !== d.userId) return { status: 403, body: { error: 'forbidden', message: 'not your wallet' } };
  const from = Math.max(0, Number(q.from) || 0), size = Math.max(1, Number(q.size) || 20);
  const list = [...(d.creditHistory || [])].sort((a, b) => String(b.dateAndTime).localeCompare(String(a.dateAndTime)));
  return { status: 200, body: { list: list.slice(from, from + size) } };
};
// Job 25 (cash wallet): the fleet's withdraw options (fleet settings "cashWallet": cashToCredit, cashToBank, minimum).
function cashTransfers(f, currencyISO) {
  const c = (f.settings || {}).cashWallet || {};
  const minimum = { currencyISO, value: Number(c.minimum || 0) };
  return { creditTransfer: { enableWithdrawToCredit: !!(c.cashToCredit || {}).enable, minimum }, bankTransfer: { enableWithdrawToBank: !!(c.cashToBank || {}).enable, minimum } };
}
// withdrawal_request {amount, currencyISO, destination: creditWallet | bankAccount}: moves money out of the cash
// wallet. 488 = over the cash balance, 486/487 = under the fleet's minimum (bank/credit), 484 = no verified bank
// account or destination not allowed; creditWallet adds the amount to the credit balance in that currency. Each
// withdrawal joins the cash wallet's history (type creditWallet or bankAccount).
routes['/api/v3/withdrawal_request'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const f = fleets.get(d.fleetId), c = (f.settings || {}).cashWallet || {};
  const amount = Number(q.amount), toCredit = q.destination === 'creditWallet';
  const currencyISO = String(q.currencyISO || f.currencyISO);
  const w = d.wallet || (d.wallet = {});
  const answer = (returnCode) => ({ status: 200, body: { returnCode } });
  if (!(amount > 0) || (toCredit ? !(c.cashToCredit || {}).enable : !((c.cashToBank || {}).enable && d.bankAccount && d.bankAccount.isVerified))) return answer(484);
  if (amount < Number(c.minimum || 0)) return answer(toCredit ? 487 : 486);
  if (amount > Number(w.cash || 0)) return answer(488);
  w.cash = Number(w.cash) - amount;
  if (toCredit) addCredit(d, currencyISO, amount, 4, 'cash wallet');
  (d.cashHistory = d.cashHistory || []).push({ type: toCredit ? 'creditWallet' : 'bankAccount', date: new Date().toISOString(), amount, currencyISO,
    receiverAccount: toCredit ? null : String(d.bankAccount.bankNumber).slice(-4) });
  return answer(200);
};
// Job 25: transaction-history {from, size, criteria: {userId, timezone, transactionType: [all | type...]}, fleetId}: one
// page of the driver's cash wallet history (seed driver "cashHistory" and the withdrawals), newest first.
routes['/api/v1/report/transaction-history'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const c = q.criteria || {};
  if (c.userId && c.userId !== d.userId) return { status: 403, body: { error: 'forbidden', message: 'not your wallet' } };
  const types = (c.transactionType || ['all']).map((t) => String(t).toLowerCase());
  const from = Math.max(0, Number(q.from) || 0), size = Math.max(1, Number(q.size) || 20);
  const list = (d.cashHistory || []).filter((x) => types.includes('all') || types.includes(String(x.type).toLowerCase()))
    .sort((a, b) => String(b.date).localeCompare(String(a.date)));
  return { status: 200, body: { list: list.slice(from, from + size) } };
};
// Job 24, top up a passenger (seed "passengers"). get_customer_by_phone {phone: {country, number, full}}: the passenger
// of the driver's fleet with that phone ({_id, fullName}); 404 {error: NOT_FOUND} when there is none.
const passengers = (seed.passengers || []).map((p) => ({ ...p }));
routes['/api/v3/get_customer_by_phone'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const phone = q.phone || {}, full = digits(phone.full), number = digits(phone.number);
  const p = passengers.find((x) => x.fleetId === d.fleetId && (digits(x.phone.full) === full || (number && x.phone.number === number &&
    (!phone.country || String(phone.country).toLowerCase() === x.phone.country))));
  return p ? { status: 200, body: { _id: p._id, fullName: p.fullName } } : { status: 404, body: { error: 'NOT_FOUND' } };
};
// driver_topup_pax {customerId, amount, currencyISO, reason}: moves the amount from the driver's credit wallet to the
// passenger's. 404 = no such passenger in the fleet; 476 = not above 0 or over the fleet's cap (settings
// maxTransferByCurrencies); 488 = more than the driver's credit above the amount the fleet keeps (settings warningByCurrencies).
routes['/api/v3/driver_topup_pax'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const f = fleets.get(d.fleetId), st = f.settings || {};
  const p = passengers.find((x) => x._id === q.customerId && x.fleetId === d.fleetId);
  const amount = Number(q.amount), currencyISO = String(q.currencyISO || f.currencyISO);
  const inCurrency = (list) => Number(((list || []).find((v) => v.currencyISO === currencyISO) || {}).value || 0);
  const balance = inCurrency(d.creditBalances);
  const answer = (returnCode) => ({ status: 200, body: { returnCode } });
  if (!p) return answer(404);
  if (!(amount > 0) || amount > inCurrency(st.maxTransferByCurrencies)) return answer(476);
  if (amount > balance - inCurrency(st.warningByCurrencies)) return answer(488);
  addCredit(d, currencyISO, -amount, 1, `Top-up for ${p.fullName}`);
  p.creditBalances = p.creditBalances || [];
  let b = p.creditBalances.find((v) => v.currencyISO === currencyISO);
  if (!b) p.creditBalances.push(b = { currencyISO, value: 0 });
  b.value = Math.round((b.value + amount) * 100) / 100;
  return answer(200);
};
// Job 26, banking (payout account). get_required_fields {gateway, fleetId, appName}: the fields the fleet's payout needs
// (fleet "payout": requiredFields, banks); check_stripe_ACHToken: the driver's stored account and whether it is
// verified; update_bank_profile {bankName, accountName, bankNumber, routingNumber, ...}: stores it (406 = a required
// field empty, 403 = the fleet does not let drivers change banking), verified when the routing number is one of the
// fleet's banks and the account number has 6 to 17 digits; remove_bank_profile: forgets it (404 = none stored).
const PAYOUT_FIELDS = ['ssn', 'bankNumber', 'bankName', 'routingNumber', 'checkNumber', 'email', 'address', 'city', 'state', 'zipCode',
  'verificationDocument', 'driverIc', 'accountName', 'birthDay', 'phone'];
const payoutOf = (f) => f.payout || { requiredFields: [], banks: [] };
routes['/api/v2/get_required_fields'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const pay = payoutOf(fleets.get(d.fleetId)), need = (k) => pay.requiredFields.includes(k);
  const response = Object.fromEntries(PAYOUT_FIELDS.map((k) => [k, need(k)]));
  Object.assign(response, { hideCheckNumber: !need('checkNumber'), hideSsn: !need('ssn'), hideBankName: !need('bankName'),
    hideVerificationDocument: !need('verificationDocument'), additionalDocument: false, legalToken: false, bankInfo: pay.banks });
  return { status: 200, body: { returnCode: 200, response } };
};
routes['/api/v3/check_stripe_ACHToken'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const a = d.bankAccount;
  return { status: 200, body: { returnCode: 200, response: { isVerified: !!(a && a.isVerified), bankInfo: a ? a.profile : null } } };
};
const bankingAllowed = (d) => !!((fleets.get(d.fleetId).settings || {}).banking || {}).allowDrvUpdateBanking;
routes['/api/v3/update_bank_profile'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const answer = (returnCode, response) => ({ status: 200, body: { returnCode, response } });
  if (!bankingAllowed(d)) return answer(403, { message: 'banking changes not allowed', isBankVerified: false });
  const pay = payoutOf(fleets.get(d.fleetId));
  const missing = pay.requiredFields.filter((k) => k !== 'verificationDocument' && !String(q[k] || '').trim());
  if (missing.length) return answer(406, { message: `missing ${missing.join(', ')}`, isBankVerified: false });
  const profile = Object.fromEntries(PAYOUT_FIELDS.filter((k) => q[k] != null && k !== 'verificationDocument').map((k) => [k, String(q[k])]));
  const isVerified = pay.banks.some((b) => b.bankCode === profile.routingNumber) && /^\d{6,17}$/.test(profile.bankNumber || '');
  d.bankAccount = { accountName: profile.accountName, bankNumber: profile.bankNumber, isVerified, profile };
  return answer(200, { isBankVerified: isVerified, message: isVerified ? 'verified' : 'saved, not verified' });
};
routes['/api/v3/remove_bank_profile'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  if (!bankingAllowed(d)) return { status: 200, body: { returnCode: 403 } };
  if (!d.bankAccount) return { status: 200, body: { returnCode: 404 } };
  delete d.bankAccount;
  return { status: 200, body: { returnCode: 200 } };
};
// Heat map (job 6). heatmap_advance {type: "passenger", zoom_level, bbox: {northWest: [lng, lat], southEast: [lng, lat]}}:
// the pickups of the driver's fleet's bookings still waiting for a driver (status pending) inside the box.
routes['/api/v3/heatmap_advance'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const nw = ((q.bbox || {}).northWest || []).map(Number), se = ((q.bbox || {}).southEast || []).map(Number);
  const inBox = ([lng, lat]) => nw.length === 2 && se.length === 2 && lng >= nw[0] && lng <= se[0] && lat <= nw[1] && lat >= se[1];
  const coordinates = [...bookings.values()]
    .filter((b) => b.fleetId === d.fleetId && b.status === 'pending' && inBox(b.request.pickup.geo))
    .map((b) => ({ geo: b.request.pickup.geo }));
  return { status: 200, body: { returnCode: 200, coordinates } };
};
// Job 27 (reports): the driver's completed bookings (seeded ones with "completedInMinutes" completed that many minutes
// from the stand-in's start, and those completed at run time) summed over a period.
for (const b of bookings.values()) {
  if (b.completedInMinutes != null && b.receipt) b.receipt.completedTime = inMinutes(b.completedInMinutes);
  delete b.completedInMinutes;
}
// "yyyy-MM-dd HH:mm:ss" of an ISO time in a time zone (the app sends its zone URL-encoded twice; UTC when unknown).
function localTime(iso, zone) {
  let tz = String(zone || 'UTC');
  try { tz = decodeURIComponent(decodeURIComponent(tz)); new Intl.DateTimeFormat('en', { timeZone: tz }); } catch (e) { tz = 'UTC'; }
  return new Intl.DateTimeFormat('sv-SE', { timeZone: tz, year: 'numeric', month: '2-digit', day: '2-digit', hour: '2-digit',
    minute: '2-digit', second: '2-digit', hour12: false }).format(new Date(iso)).replace('T', ' ');
}
const completedOf = (d, c) => [...bookings.values()].filter((b) => b.driverId === d.userId && b.status === 'completed' && b.receipt &&
  b.receipt.completedTime && (!c.currencyISO || (b.payment || b.receipt).currencyISO === c.currencyISO) &&
  (!c.startDate || localTime(b.receipt.completedTime, c.timezone) >= c.startDate) &&
  (!c.endDate || localTime(b.receipt.completedTime, c.timezone) <= c.endDate));
const money = (x) => (Math.round(x * 100) / 100).toFixed(2);
// get-report-settlement {fleetId, criteria: {startDate, endDate, driverId, statistics, timezone, currencyISO}}: the
// earnings of the signed-in driver in that period and currency; statistics true adds the earnings by weekday, Monday first.
routes['/api/v1/report/get-report-settlement'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const c = q.criteria || {};
  if (c.driverId && c.driverId !== d.userId) return { status: 200, body: { returnCode: 403, msg: 'not your report' } };
  const list = completedOf(d, c);
  const sum = (f) => list.reduce((a, b) => a + (Number(f(b)) || 0), 0);
  const fares = sum((b) => b.receipt.fare), tips = sum((b) => (b.payment || b.receipt).tip), total = sum((b) => (b.payment || b.receipt).total);
  const response = { totalRides: String(list.length), ridePayments: money(fares), tip: money(tips), tipAfterCompleted: money(0),
    grossEarning: money(total), netEarning: money(total), totalEarning: money(total), totalCash: money(sum((b) => ((b.payment || {}).paymentType === 1 ? b.payment.total : 0))),
    driverDeduction: money(0), referralEarning: money(0), transactionFee: money(0) };
  if (c.statistics === true || c.statistics === 'true') {
    const days = ['Monday', 'Tuesday', 'Wednesday', 'Thursday', 'Friday', 'Saturday', 'Sunday'];
    response.statistics = days.map((dayOfWeek, i) => {
      const of = list.filter((b) => (new Date(localTime(b.receipt.completedTime, c.timezone).replace(' ', 'T') + 'Z').getUTCDay() + 6) % 7 === i);
      const t = of.reduce((a, b) => a + Number((b.payment || b.receipt).total || 0), 0);
      return { dayOfWeek, grossEarning: Math.round(t * 100) / 100, totalEarning: Math.round(t * 100) / 100 };
    });
  }
  return { status: 200, body: { returnCode: 200, response } };
};
// Home earnings card: driver-earning {fleetId, criteria: {time, driverId, timezone, currencyISO}}: the driver's
// completed bookings of the day of "time" (in the driver's zone) up to it.
routes['/api/v1/report/driver-earning'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const c = q.criteria || {};
  const to = String(c.time || localTime(new Date().toISOString(), c.timezone)), from = to.slice(0, 10) + ' 00:00:00';
  const list = completedOf(d, { ...c, startDate: from, endDate: to });
  const total = Math.round(list.reduce((a, b) => a + Number((b.payment || b.receipt).total || 0), 0) * 100) / 100;
  return { status: 200, body: { trips: list.length, grossEarning: total, totalEarning: total, currencyISO: c.currencyISO || 'USD', from, to } };
};
// Job 28 (referral, not yet followed by a test): edit_code {code}: a driver may change their referral code once;
// 400 {code: "CodeAlreadyExists"} when another driver holds it, 400 {code: "CodeUpdatedAlready"} after the one change.
routes['/api/v3/referral/edit_code'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const code = String(q.code || '').trim().toUpperCase();
  if (!/^[A-Z0-9]{4,20}$/.test(code)) return { status: 400, body: { error: 'invalid_code', code: 'InvalidCode' } };
  if (drivers.some((x) => x !== d && x.fleetId === d.fleetId && String(x.referralCode || '').toUpperCase() === code)) {
    return { status: 400, body: { error: 'code taken', code: 'CodeAlreadyExists' } };
  }
  if (d.referralEdited) return { status: 400, body: { error: 'already edited', code: 'CodeUpdatedAlready' } };
  d.referralCode = code;
  d.referralEdited = true;
  return { status: 200, body: { code } };
};
// Job 29, notifications inbox (seed "inbox": messages by userId, newest first; content is the message's HTML).
// get-inbox-app {fleetId, from, size, criteria: {userId}}: one page of the token's driver's messages ({list});
// inbox-notification: the number unread; GET /api/v1/object/InboxContent/<contentId>: the message's content.
const inbox = (seed.inbox || []).map((m) => ({ ...m }));
const inboxOf = (d) => inbox.filter((m) => m.userId === d.userId).sort((a, b) => b.createdDate.localeCompare(a.createdDate));
const inboxRow = (m) => ({ _id: m._id, contentId: m._id, subject: m.subject, createdDate: m.createdDate, isRead: !!m.read });
routes['/api/v1/report/get-inbox-app'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const from = Math.max(0, Number(q.from) || 0), size = Math.max(1, Number(q.size) || 20);
  return { status: 200, body: { returnCode: 200, list: inboxOf(d).slice(from, from + size).map(inboxRow) } };
};
routes['/api/v1/report/inbox-notification'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  return { status: 200, body: { returnCode: 200, unread: inboxOf(d).filter((m) => !m.read).length } };
};
routes['/api/v1/object/InboxContent/:id'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const m = inbox.find((x) => x._id === q.id && x.userId === d.userId);
  if (!m) return { status: 404, body: { error: 'not_found' } };
  return { status: 200, body: { subject: m.subject, createdDate: m.createdDate, inboxContent: m.content } };
};
if (TEST_API) {
  // Test only (job 6): a driver's state, by userId or phone digits: status and last position.
  routes['/__test__/driver'] = (q) => {
    const d = drivers.find((x) => x.userId === q.userId || (q.phone && x.phone.number === digits(q.phone)));
    return d ? { status: 200, body: { userId: d.userId, status: d.status, position: d.position || null, earnings: d.earnings || 0, wallet: d.wallet || {}, creditBalances: d.creditBalances || [],
      cards: d.cards || [], bankAccount: d.bankAccount || null } }
      : { status: 404, body: { error: 'not_found' } };
  };
  // Test only: the SMS outbox, optionally for one phone number (digits).
  // Test only: the taxi-rank queues with their members in order, and the bookings (seeded and street hails).
  routes['/__test__/queues'] = () => ({ status: 200, body: [...queues.values()].map((q) => ({ queueId: q.queueId, name: q.name, members: q.members })) });
  routes['/__test__/bookings'] = () => ({ status: 200, body: [...bookings.values()] });
  // Test only, the dispatcher's console: with queueId, puts the driver (userId) into that queue and pushes
  // force_enter_queue {queueId, position, queueInfo}; without, takes the driver out of any queue and pushes
  // kickOutQueue. 404 when the driver or the queue is unknown.
  routes['/__test__/dispatch_queue'] = (q) => {
    const d = drivers.find((x) => x.userId === q.userId);
    const queue = q.queueId ? queues.get(String(q.queueId)) : null;
    if (!d || (q.queueId && !queue)) return { status: 404, body: { error: 'not_found' } };
    const current = queueOf(d.userId);
    if (current) current.members.splice(current.members.indexOf(d.userId), 1);
    const push = (event, body) => [...io.sockets.sockets.values()].filter((s) => s.data.userId === d.userId).forEach((s) => s.emit(event, body));
    if (!queue) { push('kickOutQueue', {}); return { status: 200, body: { returnCode: 1 } }; }
    queue.members.push(d.userId);
    const body = { queueId: queue.queueId, position: positionIn(queue, d.userId), queueInfo: queueInfoOf(queue) };
    push('force_enter_queue', body);
    return { status: 200, body: { returnCode: 1, ...body } };
  };
  // Test only, the dispatcher (job 9): /__test__/offer?userId&bookId offers a pending booking of the driver's fleet to
  // the driver (rqJob, the booking's wire shape with offerInterval ms); /__test__/offer?userId&bookId&assign=1 gives
  // it to that driver at once (status booked), as the dispatcher does when another driver takes it.
  routes['/__test__/offer'] = (q) => {
    const d = drivers.find((x) => x.userId === q.userId);
    const b = bookings.get(String(q.bookId || ''));
    if (!d || !b || b.fleetId !== d.fleetId) return { status: 404, body: { error: 'not_found' } };
    if (b.status !== 'pending') return { status: 409, body: { error: 'not_pending', status: b.status } };
    if (q.assign) { b.status = 'booked'; b.driverId = d.userId; delete b.offeredTo; return { status: 200, body: b }; }
    b.offeredTo = d.userId;
    const body = { ...b, status: 'offered', offerInterval: String(Number(q.interval) || 30000) };
    delete body.offeredTo;
    [...io.sockets.sockets.values()].filter((s) => s.data.userId === d.userId).forEach((s) => s.emit('rqJob', body));
    return { status: 200, body };
  };
  // Test only (job 29): a driver's inbox as stored (userId).
  routes['/__test__/inbox'] = (q) => ({ status: 200, body: inbox.filter((m) => m.userId === q.userId) });
  routes['/__test__/sms'] = (q) => ({ status: 200, body: outbox.filter((m) => !q.phone || m.number === digits(q.phone) || digits(m.to) === digits(q.phone)) });
}

const server = http.createServer(async (req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const id = url.pathname.replace(/^.*\//, ''); // a path ending in an object's id: its route ends in /:id
  const route = routes[url.pathname] || routes[url.pathname.replace(/[^/]+$/, ':id')];
  const body = await readBody(req);
  let out;
  if (!route) out = { status: 404, body: { error: 'not_found', message: url.pathname } };
  else if (body === null) out = { status: 400, body: { error: 'invalid_body', message: 'body is not valid JSON' } };
  else out = route({ id, ...Object.fromEntries(url.searchParams), ...body }, req);
  log(req.method, url.pathname, '->', out.status, JSON.stringify(out.body).slice(0, 200));
  res.writeHead(out.status, { 'Content-Type': out.type || 'application/json' });
  res.end(out.type ? out.body : JSON.stringify(out.body));
});

const io = new Server(server, { cors: { origin: false } });

// Each event answers through the acknowledgement when the client sends one, else by emitting the
// same event name back to that client.
function handle(socket, event, fn) {
  socket.on(event, (...args) => {
    const ack = typeof args[args.length - 1] === 'function' ? args.pop() : null;
    let q = args[0];
    if (typeof q === 'string') { try { q = JSON.parse(q); } catch (e) { q = { value: q }; } }
    const answer = fn(q || {});
    log('socket', socket.id, event, '->', JSON.stringify(answer).slice(0, 200));
    if (ack) ack(answer); else socket.emit(event, answer);
  });
}

io.on('connection', (socket) => {
  log('socket connected', socket.id);
  const me = () => drivers.find((d) => d.userId === socket.data.userId);
  handle(socket, 'login', (q) => login(q, socket));
  // getUserInfo {referralToken, fleetId, ...}: the driver an invite link's referral token belongs to, so the
  // app can sign in without typing the phone. 1 = found (info, number, country); 4 = no such token in the fleet.
  handle(socket, 'getUserInfo', (q) => {
    const token = String(q.referralToken || '');
    const d = token && drivers.find((x) => x.fleetId === String(q.fleetId || '') && x.referralToken === token);
    if (!d) return { returnCode: 4 };
    return { returnCode: 1, info: profileOf(d), number: d.phone.number, country: d.phone.country };
  });
  handle(socket, 'updateDeviceToken', (q) => {
    const d = me();
    if (!d) return { returnCode: 401, msg: 'not logged in' };
    if (!q.deviceToken) return { returnCode: 400, msg: 'deviceToken missing' };
    d.deviceToken = String(q.deviceToken);
    return { returnCode: 1 };
  });
  // bookIn / bookOff: 1 = status changed; 3 = no vehicle (the app asks for the licence plate); 4 = not logged in.
  handle(socket, 'bookIn', () => {
    const d = me();
    if (!d) return { returnCode: 4 };
    if (d.vehicleIds.length === 0) return { returnCode: 3 };
    d.status = 'online';
    return { returnCode: 1, response: { status: d.status } };
  });
  handle(socket, 'bookOff', () => {
    const d = me();
    if (!d) return { returnCode: 4 };
    d.status = 'offline';
    return { returnCode: 1, response: { status: d.status } };
  });
  handle(socket, 'logout', () => {
    const d = me();
    if (!d) return { returnCode: 401, msg: 'not logged in' };
    d.sessions.delete(socket.data.device);
    d.status = 'offline';
    socket.data.userId = null;
    return { returnCode: 1 };
  });
  // Job 6 (main screen, online): deposit check and location updates.
  // checkDriverBalance {geo: [lng, lat]}: code true = the driver's credit balance in the fleet's currency
  // covers the fleet's required deposit; false = under it (the app asks to top up), with the deposit asked.
  handle(socket, 'checkDriverBalance', () => {
    const d = me();
    if (!d) return { returnCode: 401, msg: 'not logged in' };
    const f = fleets.get(d.fleetId);
    const currencyISO = f.currencyISO;
    const required = ((f.driverDeposit || {}).valueByCurrencies || []).find((v) => v.currencyISO === currencyISO);
    const balance = (d.creditBalances || []).find((v) => v.currencyISO === currencyISO);
    const code = !required || (balance ? balance.value : 0) >= required.value;
    return { returnCode: 200, code, driverDeposit: f.driverDeposit || { valueByCurrencies: [] }, zoneCurrencyISO: currencyISO };
  });
  // f1 [lat, lng, bookId...]: the driver's position, with the bookings it is sent for.
  handle(socket, 'f1', (q) => {
    const d = me();
    const a = Array.isArray(q) ? q : Object.values(q);
    if (!d) return { returnCode: 401, msg: 'not logged in' };
    return storePosition(d, a[0], a[1], a.slice(2));
  });
  // Trips page (lane more): getMyTrips {limit, skip, intercity}: the signed-in driver's reservations and,
  // with intercity, intercity trips (seed "trips", none when the seed has none).
  handle(socket, 'getMyTrips', (q) => {
    const d = me();
    if (!d) return { returnCode: 401, msg: 'not logged in' };
    const skip = Math.max(0, Number(q.skip) || 0), limit = Math.max(1, Number(q.limit) || 10);
    const mine = [...trips.values()].filter((t) => t.driverId === d.userId && (t.intercity || t.status === 'confirmed'));
    const page = (list) => list.slice(skip, skip + limit);
    return {
      returnCode: 200,
      bookReservation: page(mine.filter((t) => !t.intercity)),
      intercityTrip: q.intercity ? page(mine.filter((t) => t.intercity)) : [],
    };
  });
  // Job 13, my reservations (getMyTrips above lists the confirmed ones). driver_cancel / cancel {bookId}: the driver
  // gives the reservation back: 1 = canceled (status canceled, no longer listed; the driver's devices get the "cancel"
  // push, canceller "cc": the reservation goes back to the command center), 0 = too late (its pickup time has passed), 404 = not one of the driver's reservations.
  // startTrip {bookId, geo}: 1 = started (status booked: driver on the way; the booking joins the stand-in's bookings),
  // 6 = too early (more than the fleet's minStartReservation minutes before pickup, with that value), 4 = no such
  // confirmed reservation (canceled meanwhile). getFlightInfo {ident, departuretime, faFlightID}: the seeded flight
  // with that ident (times in seconds), 404 = unknown flight.
  const myReservation = (d, q) => {
    const t = trips.get(String(q.bookId || ''));
    return t && !t.intercity && t.driverId === d.userId ? t : null;
  };
  const cancelReservation = (q) => {
    const d = me();
    if (!d) return { returnCode: 401, msg: 'not logged in' };
    const t = myReservation(d, q);
    if (!t || t.status !== 'confirmed') return { returnCode: 404, msg: 'reservation not found' };
    if (Date.parse(t.request.pickUpTime) <= Date.now()) return { returnCode: 0, msg: 'too late to cancel' };
    t.status = 'canceled';
    const push = { bookId: t.bookId, canceller: 'cc', pickup: t.request.pickup, time: { pickUpTime: t.request.pickUpTime } };
    [...io.sockets.sockets.values()].filter((s) => s.data.userId === d.userId).forEach((s) => s.emit('cancel', push));
    return { returnCode: 1, bookId: t.bookId };
  };
  handle(socket, 'driver_cancel', cancelReservation);
  handle(socket, 'cancel', cancelReservation);
  handle(socket, 'startTrip', (q) => {
    const d = me();
    if (!d) return { returnCode: 401, msg: 'not logged in' };
    const t = myReservation(d, q);
    if (!t || t.status !== 'confirmed') return { returnCode: 4, bookId: q.bookId, msg: 'reservation not found' };
    const min = Number(fleets.get(d.fleetId).minStartReservation);
    if (Number.isFinite(min) && Date.parse(t.request.pickUpTime) - Date.now() > min * 60000) {
      return { returnCode: 6, bookId: t.bookId, minStartReservation: min };
    }
    t.status = 'booked';
    const geo = Array.isArray(q.geo) ? q.geo.map(Number) : [];
    if (geo.length === 2 && geo.every(Number.isFinite)) d.position = { lat: geo[1], lng: geo[0] };
    bookings.set(t.bookId, t);
    return { returnCode: 1, bookId: t.bookId };
  });
  handle(socket, 'getFlightInfo', (q) => {
    if (!me()) return { returnCode: 401, msg: 'not logged in' };
    const f = flights.find((x) => x.ident === String(q.ident || ''));
    if (!f) return { returnCode: 404, msg: 'flight not found' };
    const { departInMinutes, arriveInMinutes, ...info } = f;
    return { returnCode: 200, ...info };
  });
  // Job 7, taxi-rank queue. getListQueue {fleetId, lat, lon}: the driver's fleet's queues within 5 km, nearest
  // first, as [{_id, name}]. joinQueue {queueId, lat, lon}: 1 = joined (queueId, position "n/size", queueInfo);
  // 2 = already in a queue, 3 = not online (booked off), 4 = too far from the queue (beyond its radius), all with
  // the queue's queueInfo (the app shows its join-failed message); 404 = no such queue, 401 = not logged in.
  // leaveQueue {queueId}: 1 = left, 2 = not in a queue. getPosition {queueId, geo}: "n/size", or "0" when the
  // driver is not in that queue (the app then clears its queue panel).
  handle(socket, 'getListQueue', (q) => {
    const d = me();
    const lat = Number(q.lat), lon = Number(q.lon);
    if (!d || !Number.isFinite(lat) || !Number.isFinite(lon)) return [];
    return [...queues.values()]
      .filter((x) => x.fleetId === d.fleetId)
      .map((x) => ({ x, m: metres(lat, lon, x.lat, x.lng) }))
      .filter((e) => e.m <= QUEUE_LIST_RADIUS_M)
      .sort((a, b) => a.m - b.m)
      .map((e) => ({ _id: e.x.queueId, name: e.x.name }));
  });
  handle(socket, 'joinQueue', (q) => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const queue = queues.get(String(q.queueId || ''));
    if (!queue || queue.fleetId !== d.fleetId) return { returnCode: 404, msg: 'queue not found' };
    const info = queueInfoOf(queue);
    if (queueOf(d.userId)) return { returnCode: 2, queueInfo: info, msg: 'already in a queue' };
    if (d.status !== 'online') return { returnCode: 3, queueInfo: info, msg: 'not online' };
    const lat = Number(q.lat), lon = Number(q.lon);
    if (!Number.isFinite(lat) || !Number.isFinite(lon) || metres(lat, lon, queue.lat, queue.lng) > queue.radius) {
      return { returnCode: 4, queueInfo: info, msg: 'too far from the queue' };
    }
    d.position = { lat, lng: lon };
    queue.members.push(d.userId);
    return { returnCode: 1, queueId: queue.queueId, position: positionIn(queue, d.userId), queueInfo: info };
  });
  handle(socket, 'leaveQueue', () => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const queue = queueOf(d.userId);
    if (!queue) return { returnCode: 2, msg: 'not in a queue' };
    queue.members.splice(queue.members.indexOf(d.userId), 1);
    return { returnCode: 1 };
  });
  handle(socket, 'getPosition', (q) => {
    const d = me();
    return d ? positionIn(queues.get(String(q.queueId || '')), d.userId) : '0';
  });
  // Job 8, street hail. cabHailing {geo: [lng, lat], address}: a new booking for a walk-up passenger, picked up
  // at the driver's position (status engaged: passenger on board); the driver leaves any queue. Refusals answer a
  // plain message (not logged in, no vehicle, no position).
  handle(socket, 'cabHailing', (q) => {
    const d = me();
    if (!d) return 'not logged in';
    const v = vehicles.get(d.vehicleIds[0]);
    if (!v) return 'no vehicle';
    const geo = Array.isArray(q.geo) ? q.geo.map(Number) : [];
    if (geo.length !== 2 || !geo.every(Number.isFinite)) return 'no position';
    const queue = queueOf(d.userId);
    if (queue) queue.members.splice(queue.members.indexOf(d.userId), 1);
    d.position = { lat: geo[1], lng: geo[0] };
    const book = { // the booking's wire shape as the app reads it (Book.BookAdapter)
      bookId: String(100000 + bookings.size + 1), status: 'engaged', bookFrom: 'Car-hailing', driverId: d.userId, fleetId: d.fleetId,
      createdDate: new Date().toISOString(),
      request: {
        pickUpTime: 'Now', vehicleType: [v.vehicleType], paymentType: 1,
        pickup: { address: String(q.address || `${geo[1].toFixed(5)}, ${geo[0].toFixed(5)}`), geo },
      },
    };
    bookings.set(book.bookId, book);
    return book;
  });
  // Job 30 (profile): changePassword {oldPw, newPw}: 1 = changed (the next sign-in needs the new one); a refusal is
  // an error answer {error, message} (the app takes any other answer as the change done): wrong_password, no
  // new password, not logged in.
  handle(socket, 'changePassword', (q) => {
    const d = me();
    if (!d) return { error: 'unauthorized', message: 'not logged in' };
    if (String(q.oldPw || '') !== d.password) return { error: 'wrong_password', message: 'current password is wrong' };
    if (!q.newPw) return { error: 'invalid_password', message: 'new password missing' };
    d.password = String(q.newPw);
    return { returnCode: 1 };
  });
  // editProfile {dataObjEncode: Base64 image}: the new avatar is stored under a new path (200, {avatar}).
  handle(socket, 'editProfile', (q) => {
    const d = me();
    if (!d) return { returnCode: 401, msg: 'not logged in' };
    if (!q.dataObjEncode) return { returnCode: 406, msg: 'no image' };
    d.avatar = `images/avatar/${d.userId}-${Date.now()}.png`;
    avatars.set(d.avatar, String(q.dataObjEncode));
    return { returnCode: 200, response: { avatar: d.avatar } };
  });
  // Jobs 10 and 11, run and complete a trip. drop {bookId, geo: [lng, lat], geoGps, address, distanceGG, distanceTour}
  // for the driver's engaged booking: status droppedOff, the destination stored and the fare priced by the fleet's
  // "fare" setting (start fee + per km over the longest of the route, tracked and straight-line distance, at least
  // the minimum, plus tax); answers 200 with the receipt; 404 = not the driver's booking, 409 = not engaged.
  // complete {bookId, paymentType, total, fare, tip, tollFee, ...}: 200 with the completed ticket (status completed,
  // the payment stored, the total added to the driver's earnings); 404, 409 (not dropped off); 406 = a total under
  // the receipt's fare + tax or not a number, or no payment type (0 = the booking's own, as the app sends cash).
  const myBooking = (d, q) => { const b = bookings.get(String(q.bookId || '')); return b && b.driverId === d.userId ? b : null; };
  handle(socket, 'drop', (q) => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const b = myBooking(d, q);
    if (!b) return { returnCode: 404, msg: 'booking not found' };
    if (b.status !== 'engaged') return { returnCode: 409, msg: `booking is ${b.status}` };
    const geo = (Array.isArray(q.geoGps) ? q.geoGps : q.geo || []).map(Number);
    if (geo.length !== 2 || !geo.every(Number.isFinite)) return { returnCode: 400, msg: 'no position' };
    const p = b.request.pickup.geo;
    const km = Math.max(Number(q.distanceGG) || 0, Number(q.distanceTour) || 0, metres(p[1], p[0], geo[1], geo[0])) / 1000;
    const r = (fleets.get(d.fleetId).settings || {}).fare || { currencyISO: 'USD', startFee: 0, perKm: 0, minimum: 0, taxRate: 0 };
    const round = (x) => Math.round(x * 100) / 100;
    const priced = r.startFee + r.perKm * km, fare = round(Math.max(priced, r.minimum)), tax = round(fare * r.taxRate / 100);
    b.status = 'droppedOff';
    b.request.destination = { address: String(q.address || `${geo[1].toFixed(5)}, ${geo[0].toFixed(5)}`), geo };
    b.receipt = {
      bookId: b.bookId, bookFrom: b.bookFrom, pricingType: 0, currencyISO: r.currencyISO, pickup: b.request.pickup.address,
      destination: b.request.destination.address, distanceKm: round(km), fare, subTotal: fare, isMinimum: priced < r.minimum ? 1 : 0,
      minimum: r.minimum, taxActive: r.taxRate > 0, taxRate: r.taxRate, tax, total: round(fare + tax), transactionStatus: 'pending',
    };
    return { returnCode: 200, response: b.receipt };
  });
  handle(socket, 'complete', (q) => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const b = myBooking(d, q);
    if (!b) return { returnCode: 404, msg: 'booking not found' };
    if (b.status !== 'droppedOff') return { returnCode: 409, msg: `booking is ${b.status}` };
    const total = Number(q.total);
    const cents = (x) => Math.round(x * 100);
    if (!Number.isFinite(total) || cents(total) < cents(b.receipt.fare) + cents(b.receipt.tax) || q.paymentType == null) return { returnCode: 406, msg: 'payment not accepted' };
    b.status = 'completed';
    b.payment = { paymentType: Number(q.paymentType) || b.request.paymentType, total, fare: Number(q.fare), tip: Number(q.tip) || 0, tollFee: Number(q.tollFee) || 0, currencyISO: b.receipt.currencyISO };
    d.earnings = Math.round(((d.earnings || 0) + total) * 100) / 100;
    const ticket = { ...b.receipt, total, tip: b.payment.tip, tollFee: b.payment.tollFee, transactionStatus: b.payment.paymentType === 1 ? 'cash' : 'paid', completedTime: new Date().toISOString() };
    b.receipt = ticket;
    return { returnCode: 200, response: { ticket, driverBalance: d.earnings } };
  });
  // Job 9, trip offers (the dispatcher offers with /__test__/offer, which emits rqJob). received {bookId}: the offer
  // reached the device. accept {bookId, geo, countDown}: 1 = the booking is the driver's (status booked); 3 = it
  // was canceled; 5 = another driver has it, or it is not offered to this driver; 404 = no such booking.
  // deny {bookId}: the offer is withdrawn from the driver and the booking stays pending.
  const offerOf = (q) => bookings.get(String(q.bookId || ''));
  handle(socket, 'received', (q) => {
    const d = me(), b = offerOf(q);
    if (!d) return { returnCode: 401 };
    if (!b) return { returnCode: 404 };
    if (b.offeredTo === d.userId) b.receivedAt = new Date().toISOString();
    return { returnCode: 1 };
  });
  handle(socket, 'accept', (q) => {
    const d = me(), b = offerOf(q);
    if (!d) return { returnCode: 401 };
    if (!b || b.fleetId !== d.fleetId) return { returnCode: 404, msg: 'booking not found' };
    if (b.status === 'canceled') return { returnCode: 3, msg: 'booking canceled' };
    if (b.status !== 'pending' || b.offeredTo !== d.userId) return { returnCode: 5, msg: 'booking taken by another driver' };
    const v = vehicles.get(d.vehicleIds[0]);
    b.status = 'booked';
    b.driverId = d.userId;
    b.vehicleId = v ? v.vehicleId : null;
    delete b.offeredTo;
    return { returnCode: 1 };
  });
  handle(socket, 'deny', (q) => {
    const d = me(), b = offerOf(q);
    if (!d) return { returnCode: 401 };
    if (!b) return { returnCode: 404 };
    if (b.offeredTo === d.userId) delete b.offeredTo;
    return { returnCode: 1 };
  });
  // Job 10, before drop-off: the driver's accepted booking (status booked). arrive_booking {bookId, tripId, geo, ...}:
  // 1 = at the pickup (status arrived, the time kept), with durationCountdownNoshow = the fleet's no-show countdown
  // (settings noShow.countDown, minutes) when the fleet applies one; pickup {bookId, geo, OTWdistance}: 1 = passenger
  // on board (status engaged, which drop above needs). noShow {bookId, geo}: 1 = the passenger did not come (status
  // noShow, the booking is no longer the driver's trip; onShift = the driver is still online); 2 = refused: not
  // arrived yet, no-show not allowed by the fleet, or its countdown since arriving not over. Other states: 409;
  // 404 = not the driver's booking.
  const noShowRule = (d) => (fleets.get(d.fleetId).settings || {}).noShow || { isActive: false };
  const tripStep = (event, from, fn) => handle(socket, event, (q) => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const b = myBooking(d, q);
    if (!b) return { returnCode: 404, msg: 'booking not found' };
    if (b.status !== from) return { returnCode: event === 'noShow' ? 2 : 409, msg: `booking is ${b.status}` };
    const geo = (Array.isArray(q.geo) ? q.geo : []).map(Number);
    if (geo.length === 2 && geo.every(Number.isFinite)) d.position = { lat: geo[1], lng: geo[0] };
    return fn(d, b, q);
  });
  tripStep('arrive_booking', 'booked', (d, b) => {
    const rule = noShowRule(d);
    b.status = 'arrived';
    b.arrivedAt = Date.now();
    return { returnCode: 1, durationCountdownNoshow: rule.isActive && rule.applyCountDown ? Number(rule.countDown) || 0 : null };
  });
  tripStep('pickup', 'arrived', (d, b, q) => {
    b.status = 'engaged';
    b.pickedUpAt = Date.now();
    b.otwDistance = Number(q.OTWdistance) || 0;
    return { returnCode: 1 };
  });
  tripStep('noShow', 'arrived', (d, b) => {
    const rule = noShowRule(d);
    if (!rule.isActive) return { returnCode: 2, msg: 'no-show not allowed' };
    if (rule.applyCountDown && Date.now() - b.arrivedAt < (Number(rule.countDown) || 0) * 60000) return { returnCode: 2, msg: 'waiting time not over' };
    b.status = 'noShow';
    return { returnCode: 1, onShift: d.status !== 'offline' };
  });
  // Job 29: readInbox / deleteListInbox {listInbox: [ids]} mark the driver's messages read / delete them.
  const ownMessages = (q) => inbox.filter((m) => m.userId === socket.data.userId && (q.listInbox || []).map(String).includes(m._id));
  handle(socket, 'readInbox', (q) => {
    if (!me()) return { returnCode: 401 };
    ownMessages(q).forEach((m) => { m.read = true; });
    return { returnCode: 200 };
  });
  handle(socket, 'deleteListInbox', (q) => {
    if (!me()) return { returnCode: 401 };
    ownMessages(q).forEach((m) => inbox.splice(inbox.indexOf(m), 1));
    return { returnCode: 200 };
  });
  // Job 32: get_documents {driverType}: the driver's documents (seed "documents" by userId) [{documentName, documentUrl}].
  handle(socket, 'get_documents', () => {
    const d = me();
    if (!d) return [];
    return (seed.documents || []).filter((x) => x.userId === d.userId).map((x) => ({ documentName: x.documentName, documentUrl: x.documentUrl }));
  });
  // Job 23, saved cards (seed driver "cards", each of a credit gateway). getListCard {currencyISO, zoneId}: the driver's
  // cards of the fleet's active credit gateway, that gateway (payment) with its Stripe keys, and the fleet's gateways.
  // deleteListCreditToken {listCard: [{gateway, localToken, crossToken}]}: forgets those cards (404 = none of them).
  // topupDriverBalance {amount, currentAmount, currencyISO, zoneId, localToken}: a top-up charged to a saved card:
  // 200 = credited; 113 + clientSecret = the card's bank asks for the holder's confirmation (3-D Secure, seed
  // requires3ds: the app confirms the payment with Stripe); 476 = amount outside the fleet's limits; 525 = the card's
  // gateway is not active; 404 = no such card.
  handle(socket, 'getListCard', (q) => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const f = fleets.get(d.fleetId), payment = gatewayOf(f, 'credit');
    return { returnCode: 200, data: payment ? (d.cards || []).filter((c) => c.gateway === payment.gateway) : [], payment: payment || null,
      stripe: f.stripe || null, zoneId: q.zoneId || (d.driverInfo.zoneId || [])[0], paymentClearanceHouses: (f.settings || {}).paymentClearanceHouses || [] };
  });
  handle(socket, 'deleteListCreditToken', (q) => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const gone = (q.listCard || []).map((c) => String(c.localToken || c.crossToken || ''));
    const kept = (d.cards || []).filter((c) => !gone.includes(c.localToken) && !gone.includes(c.crossToken));
    if (kept.length === (d.cards || []).length) return { returnCode: 404, message: 'card not found' };
    d.cards = kept;
    return { returnCode: 200 };
  });
  handle(socket, 'topupDriverBalance', (q) => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const f = fleets.get(d.fleetId);
    const card = (d.cards || []).find((c) => c.localToken === String(q.localToken || ''));
    if (!card) return { returnCode: 404, message: 'card not found' };
    if (!gatewayOf(f, 'credit', card.gateway)) return { returnCode: 525, message: 'gateway not available' };
    const amount = Number(q.amount), currencyISO = String(q.currencyISO || f.currencyISO);
    if (!inLimits(f, currencyISO, amount)) return { returnCode: 476, message: 'amount outside the limits' };
    if (card.requires3ds) return { returnCode: 113, clientSecret: `pi_${crypto.randomBytes(8).toString('hex')}_secret_${crypto.randomBytes(8).toString('hex')}` };
    addCredit(d, currencyISO, amount, 0, card.cardMask);
    return { returnCode: 200 };
  });
  socket.on('disconnect', (reason) => log('socket disconnected', socket.id, reason));
});

server.listen(PORT, HOST, () => log(`fleet backend stand-in listening on http://${HOST}:${PORT}`));
