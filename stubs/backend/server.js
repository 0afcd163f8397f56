// STAND-IN for the fleet backend, for running and testing the driver app locally. It is not the real
// service: it serves only the REST paths and socket.io events of the app's start chain (fleet check,
// OAuth token, socket login, sign-in by SMS code, password or referral token, reset password, device token,
// book in/off, deposit check, location updates over "f1" or /api/location/f1, queues, street hail, heat map, chat, SOS, emergency contacts, face-mask check, banner ads), keeps all state in memory, seeded from seed.json (or $BACKEND_SEED), and "sends" SMS by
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
const mails = []; // sendMailApp's outbox: { to, type, bookId?, subject, text, at }
const tokens = new Map(); // access_token -> { userId, fleetId, expires }
const fleetChecks = []; // { fleetId, host }: each fleet-info request and the address (Host) it was sent to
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
    driverInfo: d.driverInfo, status: d.status, voipAccount: d.voipAccount, // job 18: the driver's SIP account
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

// The fleet's map key (settings googleApiKey), made up, in the form the app stores and decrypts it (FleetInfoDao.getGoogleApiKey,
// DeviceUtils.decryptAes): AES-CBC with PKCS#5 padding, the driver's userId + "68686868" as key, the app's fixed IV, in base64.
const MAP_KEY = 'stand-in-map-key-0001';
const mapKeyFor = (d) => {
  const key = Buffer.from(d.userId + '68686868');
  const cipher = crypto.createCipheriv(`aes-${key.length * 8}-cbc`, key, Buffer.from('IV_PLACEHOLDER__'));
  return Buffer.concat([cipher.update(MAP_KEY, 'utf8'), cipher.final()]).toString('base64');
};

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
    settings: { fleetId: f.fleetId, name: f.name, googleApiKey: mapKeyFor(d), ...(f.settings || {}) }, vehicleTypes: f.vehicleTypes || [], operation: operationOf(d),
    // Job 28: the driver's referral code (edited: changed or confirmed once, no further change) and the fleet's programme.
    referralInfo: d.referralCode ? { code: d.referralCode, isValid: true, edited: !!d.referralEdited } : null,
    referralProgram: f.referralProgram || null,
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
    shift: d.shift || null, // job 31: the driver's work shift (seed), shown by the shift screen
  };
}

function readBody(req) {
  return new Promise((resolve) => {
    const chunks = [];
    req.on('data', (c) => { chunks.push(c); });
    req.on('end', () => {
      const type = String(req.headers['content-type'] || '');
      const raw = Buffer.concat(chunks).toString();
      try {
        if (!raw) resolve({});
        else if (type.includes('multipart/form-data')) resolve(multipart(Buffer.concat(chunks), /boundary=("?)([^";]+)\1/.exec(type)[2]));
        else if (type.includes('json')) resolve(JSON.parse(raw));
        else resolve(Object.fromEntries(new URLSearchParams(raw)));
      } catch (e) { resolve(null); }
    });
  });
}

// A multipart/form-data body: text parts by name as strings; file parts by name as {field, filename, type, data}, and
// all of them in uploads.
function multipart(buf, boundary) {
  const out = { uploads: [] }, sep = Buffer.from('--' + boundary);
  for (let at = buf.indexOf(sep); at >= 0;) {
    const next = buf.indexOf(sep, at + sep.length);
    if (next < 0) break;
    const part = buf.subarray(at + sep.length + 2, next - 2), split = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, split).toString(), data = part.subarray(split + 4);
    const name = (/name="([^"]*)"/.exec(head) || [])[1], filename = (/filename="([^"]*)"/.exec(head) || [])[1];
    if (filename != null) {
      const file = { field: name, filename, type: (/content-type:\s*(\S+)/i.exec(head) || [])[1], data };
      out.uploads.push(file);
      if (name) out[name] = file;
    } else if (name) out[name] = data.toString();
    at = next;
  }
  return out;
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
  '/api/fleet/info': (q, req) => { fleetChecks.push({ fleetId: q.fleetId, host: req.headers.host }); return { status: 200, body: fleetInfo(q) }; },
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
// The app loads a driver's avatar at the image-server address (the local preset's driver_signup_new, /signup/new) followed
// directly by the avatar's path as the backend gives it (images/avatar/..., no leading slash): the PNGs editProfile kept.
routes['/signup/newimages/avatar/:id'] = (q) => (avatars.has(`images/avatar/${q.id}`)
  ? { status: 200, raw: Buffer.from(avatars.get(`images/avatar/${q.id}`), 'base64'), type: 'image/png' } : { status: 404, body: { error: 'not_found' } });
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
  // from=requested: only the routes with trips passengers requested that no driver has yet (job 16)
  const list = (seed.routes || []).filter((r) => r.fleetId === d.fleetId && (q.from !== 'requested' || openTrips(d).some((t) => t.routeId === r.routeId && t.tripType === 'requested')));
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
  return { status: 200, type: 'text/html', raw: `<!DOCTYPE html><html><body><h1>${p.gateway}</h1><p>Top up ${p.amount} ${p.currencyISO}</p>` +
    `<a id="pay" href="${back('paid')}">Pay</a> <a id="cancel" href="${back('canceled')}">Cancel</a></body></html>` };
};
// payment/get_client_secret {type}: a new card of a fleet whose active credit gateway is Stripe is added through a Stripe
// setup intent: 200 {clientSecret} of a new one; 525 = the fleet's credit gateway is not Stripe (no secret).
routes['/api/v3/payment/get_client_secret'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  if (!gatewayOf(fleets.get(d.fleetId), 'credit', 'Stripe')) return { status: 200, body: { returnCode: 525, response: { message: 'gateway not available' } } };
  return { status: 200, body: { returnCode: 200, response: { clientSecret: `seti_${crypto.randomBytes(8).toString('hex')}_secret_${crypto.randomBytes(8).toString('hex')}` } } };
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
// verified; update_bank_profile {bankName, accountName, bankNumber, routingNumber, ..., stripeFileId, stripeAdditionalFileId}:
// stores it with its documents' file ids as verificationDocument, additionalDocument (406 = a required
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
    hideVerificationDocument: !need('verificationDocument'), additionalDocument: need('additionalDocument'), legalToken: false, bankInfo: pay.banks });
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
  // the documents are the file ids gateway_file_id gave the driver (stripeFileId, stripeAdditionalFileId), else those kept
  const kept = (id, k) => ((gatewayFiles.get(String(id || '')) || {}).userId === d.userId ? String(id) : ((d.bankAccount || {}).profile || {})[k]);
  const docs = { verificationDocument: kept(q.stripeFileId, 'verificationDocument'), additionalDocument: kept(q.stripeAdditionalFileId, 'additionalDocument') };
  const missing = pay.requiredFields.filter((k) => (k in docs ? !docs[k] : !String(q[k] || '').trim()));
  if (missing.length) return answer(406, { message: `missing ${missing.join(', ')}`, isBankVerified: false });
  const profile = Object.fromEntries(PAYOUT_FIELDS.filter((k) => q[k] != null && k !== 'verificationDocument').map((k) => [k, String(q[k])]));
  Object.entries(docs).forEach(([k, id]) => { if (id) profile[k] = id; });
  const isVerified = pay.banks.some((b) => b.bankCode === profile.routingNumber) && /^\d{6,17}$/.test(profile.bankNumber || '');
  d.bankAccount = { accountName: profile.accountName, bankNumber: profile.bankNumber, isVerified, profile };
  return answer(200, { isBankVerified: isVerified, message: isVerified ? 'verified' : 'saved, not verified' });
};
// gateway_file_id {gateway, verificationDocument: Base64 JPEG or PNG}: keeps the document image for the payout gateway and
// answers its file id (response.fileId), which update_bank_profile then takes; 406 = not an image.
const gatewayFiles = new Map(); // fileId -> {fileId, userId, gateway, type, data}
routes['/api/v3/gateway_file_id'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const data = Buffer.from(String(q.verificationDocument || ''), 'base64');
  const type = data[0] === 0xff && data[1] === 0xd8 ? 'image/jpeg' : data.subarray(1, 4).toString() === 'PNG' ? 'image/png' : null;
  if (!type) return { status: 200, body: { returnCode: 406, message: 'not an image' } };
  const fileId = `file_${crypto.randomBytes(8).toString('hex')}`;
  gatewayFiles.set(fileId, { fileId, userId: d.userId, gateway: String(q.gateway || ''), type, data });
  return { status: 200, body: { returnCode: 200, response: { fileId } } };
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
// Job 10 (a refused step re-reads the booking): get_info {bookId}: a booking of the driver's fleet in its wire shape, with
// drvInfo.userId = the driver it is assigned to (the app drops a booking another driver holds); 404 = no such booking.
const wireOf = (b) => ({ ...b, drvInfo: b.driverId ? { userId: b.driverId } : null });
routes['/api/v3/booking/get_info'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const b = bookings.get(String(q.bookId || ''));
  if (!b || b.fleetId !== d.fleetId) return { status: 200, body: { returnCode: 404, msg: 'booking not found' } };
  return { status: 200, body: { returnCode: 200, response: wireOf(b) } };
};
// Job 12 (proof of delivery): delivery/upload, multipart parts "files" (images) and "tx" (the bookId): each image is
// stored for that booking of the driver and served at /api/v3/delivery/files/<name>; answers the JSON array of their
// URLs. 404 = not the driver's booking, 400 = no image.
const deliveryFiles = new Map(); // name -> { type, data }
routes['/api/v3/delivery/upload'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const b = bookings.get(String(q.tx || ''));
  if (!b || b.driverId !== d.userId) return { status: 404, body: { error: 'not_found', message: 'booking not found' } };
  const images = (q.uploads || []).filter((f) => f.field === 'files' && String(f.type).startsWith('image/'));
  if (!images.length) return { status: 400, body: { error: 'no_image', message: 'no image in files' } };
  const urls = images.map((f) => {
    const name = `${b.bookId}-${deliveryFiles.size + 1}.png`;
    deliveryFiles.set(name, { type: f.type, data: f.data });
    return `http://${req.headers.host}/api/v3/delivery/files/${name}`;
  });
  b.uploads = [...(b.uploads || []), ...urls];
  return { status: 200, body: urls };
};
routes['/api/v3/delivery/files/:id'] = (q) => {
  const f = deliveryFiles.get(q.id);
  return f ? { status: 200, raw: f.data, type: f.type } : { status: 404, body: { error: 'not_found' } };
};
// Job 27 (reports): the driver's completed bookings (seeded ones with "completedInMinutes" completed that many minutes
// from the stand-in's start, and those completed at run time) summed over a period.
// A seeded "withinWeek" one is completed no earlier than Monday 00:00 (UTC) of the week it is read in, the report page's week.
const mondayOf = (t) => { const d = new Date(t); d.setUTCHours(0, 0, 0, 0); return d.setUTCDate(d.getUTCDate() - (d.getUTCDay() + 6) % 7); };
for (const b of bookings.values()) {
  const at = b.completedInMinutes != null && b.receipt && inMinutes(b.completedInMinutes);
  if (at && b.withinWeek) Object.defineProperty(b.receipt, 'completedTime', { enumerable: true, get: () => new Date(Math.max(Date.parse(at), mondayOf(Date.now()))).toISOString() });
  else if (at) b.receipt.completedTime = at;
  delete b.completedInMinutes; delete b.withinWeek;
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
// Job 27, the rest of the reports. list-tickets-by-driver {fleetId, from, size, criteria: {userId, timezone, ...}} of the
// driver's own id (else returnCode 403): with criteria.typeBooking (the receipt history tabs: transport, delivery,
// intercity; a booking's typeBooking, transport when unset) one page of those completed bookings' receipts, newest first,
// {returnCode: 200, response: [receipt]}; else the fare detail of startDate..endDate (fareReport) {response: {ticket, total}}.
const sum2 = (list, f) => Math.round(list.reduce((a, x) => a + (Number(f(x)) || 0), 0) * 100) / 100;
const receiptOf = (b) => ({ ...b.receipt, bookId: b.bookId, typeBooking: b.typeBooking || 'transport', deliveryInfo: b.deliveryInfo });
const newestFirst = (list) => list.sort((a, b) => String(b.receipt.completedTime).localeCompare(String(a.receipt.completedTime)));
// The fare detail: the completed bookings of the period in that currency (paymentType 0 = all, 1 = card, 2 = cash; the
// app's other filters, canceled, no-show, corporate ..., match none here) as tickets, and their sums; the stand-in's fares have
// tax, tip and toll fee columns, no tech, airport or meet-driver fee.
function fareReport(d, c) {
  const status = [null, 'paid', 'cash'][Number(c.paymentType) || 0];
  const list = newestFirst(completedOf(d, c).filter((b) => Number(c.paymentType || 0) === 0 || b.receipt.transactionStatus === status));
  const ticket = list.map((b) => {
    const r = b.receipt, p = b.payment || r;
    return { bookId: b.bookId, completedTime: r.completedTime, currencyISO: r.currencyISO, transactionStatus: r.transactionStatus, fare: r.fare,
      subTotal: r.subTotal || r.fare, tax: r.tax || 0, tip: p.tip || 0, tollFee: p.tollFee || 0, total: p.total,
      ridePayment: p.total, grossEarning: p.total, netEarning: p.total };
  });
  const total = { totalReceipts: ticket.length, taxActive: true, tipActive: true, tollFeeActive: true, techFeeActive: false, airportActive: false, meetDriverActive: false };
  for (const k of ['fare', 'subTotal', 'tax', 'tip', 'tollFee', 'total', 'ridePayment', 'grossEarning', 'netEarning']) total[k] = sum2(ticket, (t) => t[k]);
  return { ticket, total };
}
routes['/api/v1/report/list-tickets-by-driver'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const c = q.criteria || {};
  if (c.userId !== d.userId) return { status: 200, body: { returnCode: 403, msg: 'not your report' } };
  const from = Math.max(0, Number(q.from) || 0), size = Math.max(1, Number(q.size) || 20);
  if (!c.typeBooking) {
    const r = fareReport(d, c);
    return { status: 200, body: { returnCode: 200, response: { ticket: r.ticket.slice(from, from + size), total: r.total } } };
  }
  const list = newestFirst(completedOf(d, {}).filter((b) => (b.typeBooking || 'transport') === c.typeBooking));
  return { status: 200, body: { returnCode: 200, response: list.slice(from, from + size).map(receiptOf) } };
};
// get-settlement-history {fleetId, from, size, criteria: {driverId, timezone, currencyISO}}: the driver's settlements
// (seed "settlements": periods and settling time in minutes from the stand-in's start), each paying the totals of the
// driver's completed bookings of its period in that currency, newest first, {response: {settlement, total: {totalAmount}}}.
const settlements = (seed.settlements || []).map((s) => ({ userId: s.userId, rangeFrom: inMinutes(s.fromInMinutes),
  rangeTo: inMinutes(s.toInMinutes), settledDate: inMinutes(s.settledInMinutes) }));
routes['/api/v1/report/get-settlement-history'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const c = q.criteria || {};
  if (c.driverId !== d.userId) return { status: 200, body: { returnCode: 403, msg: 'not your report' } };
  const list = settlements.filter((s) => s.userId === d.userId).sort((a, b) => b.settledDate.localeCompare(a.settledDate)).map((s) => ({
    ...s, paidAmount: sum2(completedOf(d, { currencyISO: c.currencyISO }).filter((b) => b.receipt.completedTime >= s.rangeFrom &&
      b.receipt.completedTime <= s.rangeTo), (b) => (b.payment || b.receipt).total) }));
  const from = Math.max(0, Number(q.from) || 0), size = Math.max(1, Number(q.size) || 20);
  return { status: 200, body: { returnCode: 200, response: { settlement: list.slice(from, from + size), total: { totalAmount: sum2(list, (s) => s.paidAmount) } } } };
};
// Job 14, marketplace: the fleet's open bookings (seed "marketplace", picked up at noon UTC "pickUpDay" days after the
// day they are asked on, or "pickUpInMinutes" after the stand-in's start but within that day, UTC, so that a run passing
// midnight still finds today's) in its zones (seed "zones": centre and radius in metres). filter_setting {vehicleType, geo: [lng, lat]}:
// the fleet's zones, isCurrentZone = the position lies in it. get_bookings {vehicleType, geo, zones, fromDate,
// toDate ("yyyy-MM-dd HH:mm:ss" in timezone), timezone, serviceTypes?, additionalRequirements?}: the pending
// marketplace bookings of those zones picked up in that range, for that vehicle type, services (transport =
// rideHailing) and cash options; 429 past 5 requests of a session (access token) in 10 s.
const marketStart = Date.now(), marketSeeds = new Map((seed.marketplace || []).map((m) => [m.bookId, m]));
const marketTime = ({ pickUpDay, pickUpInMinutes }) => {
  const noon = new Date(); noon.setUTCHours(12, 0, 0, 0);
  return new Date(pickUpDay != null ? noon.getTime() + pickUpDay * 86400000 : Math.min(marketStart + pickUpInMinutes * 60000, noon.getTime() + 43199000)).toISOString();
};
for (const m of marketSeeds.values()) {
  const { pickUpDay, pickUpInMinutes, ...b } = m;
  bookings.set(b.bookId, { ...b, marketplace: true, request: { ...b.request, pickUpTime: marketTime(m) } });
}
const zonesOf = (d) => (seed.zones || []).filter((z) => z.fleetId === d.fleetId);
const marketCalls = new Map(); // access token -> times of get_bookings in the last 10 s
routes['/api/v3/marketplace/filter_setting'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const [lng, lat] = (q.geo || []).map(Number);
  const value = zonesOf(d).map((z) => ({ _id: z._id, zoneName: z.zoneName, isCurrentZone: metres(lat, lng, z.lat, z.lng) <= z.radius }));
  return { status: 200, body: { returnCode: 200, zones: { value } } };
};
routes['/api/v3/marketplace/get_bookings'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const session = String(req.headers.authorization), now = Date.now(), calls = (marketCalls.get(session) || []).filter((t) => now - t < 10000);
  marketCalls.set(session, [...calls, now]);
  if (calls.length >= 5) return { status: 200, body: { returnCode: 429, msg: 'too many requests' } };
  for (const [id, m] of marketSeeds) if (bookings.get(id).status === 'pending') bookings.get(id).request.pickUpTime = marketTime(m);
  const zones = (q.zones || []).map(String), services = q.serviceTypes && q.serviceTypes.map((s) => (s === 'transport' ? 'rideHailing' : s));
  const cash = (b) => (b.deliveryInfo || {}).cashOnDelivery ? 'cashOnDelivery' : (b.deliveryInfo || {}).cashOnPickUp ? 'cashOnPickUp' : '';
  const list = [...bookings.values()].filter((b) => b.marketplace && b.fleetId === d.fleetId && b.status === 'pending' &&
    zones.includes(b.request.pickup.zoneId) && (!q.vehicleType || (b.request.vehicleType || []).includes(q.vehicleType)) &&
    localTime(b.request.pickUpTime, q.timezone) >= String(q.fromDate) && localTime(b.request.pickUpTime, q.timezone) <= String(q.toDate) &&
    (!services || services.includes(b.jobType)) && (!q.additionalRequirements || !q.additionalRequirements.length || q.additionalRequirements.includes(cash(b))));
  return { status: 200, body: { returnCode: 200, list } };
};
// accept_booking {bookId, geo}: 200 = the booking is the driver's (status booked, or confirmed for a reservation).
// Refusals: 311 = the driver is booked off; 308 = credit under the fleet's deposit; 305 / 306 / 309 / 310 = canceled
// by the passenger / the command center / a web booking / a timeout (its "canceller"); 304 = another driver has it;
// 301 = a reservation within half an hour of one the driver holds; 302 = the driver holds the fleet's
// marketplace.maxActive accepted bookings not yet done, 303 = accepted marketplace.maxPerDay today (both with limit).
routes['/api/v3/marketplace/accept_booking'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const b = bookings.get(String(q.bookId || '')), f = fleets.get(d.fleetId), rule = (f.settings || {}).marketplace || {};
  const answer = (returnCode, more) => ({ status: 200, body: { returnCode, ...more } });
  if (!b || !b.marketplace || b.fleetId !== d.fleetId) return answer(404);
  if (d.status !== 'online') return answer(311);
  const deposit = ((f.driverDeposit || {}).valueByCurrencies || []).find((v) => v.currencyISO === f.currencyISO);
  const credit = (d.creditBalances || []).find((v) => v.currencyISO === f.currencyISO);
  if (deposit && (credit ? credit.value : 0) < deposit.value) return answer(308);
  if (b.status === 'canceled') return answer({ passenger: 305, cc: 306, webBooking: 309, timeout: 310 }[b.canceller] || 306);
  if (b.status !== 'pending') return answer(304);
  const held = [...bookings.values(), ...trips.values()].filter((x) => x.driverId === d.userId && x !== b);
  const at = Date.parse(b.request.pickUpTime);
  if (b.reservation && held.some((x) => x.status === 'confirmed' && x.request && Math.abs(Date.parse(x.request.pickUpTime) - at) < 1800000)) return answer(301);
  const mine = held.filter((x) => x.marketplace);
  if (rule.maxActive && mine.filter((x) => !['completed', 'canceled', 'noShow'].includes(x.status)).length >= rule.maxActive) return answer(302, { limit: rule.maxActive });
  if (rule.maxPerDay && mine.filter((x) => String(x.acceptedAt).slice(0, 10) === new Date().toISOString().slice(0, 10)).length >= rule.maxPerDay) return answer(303, { limit: rule.maxPerDay });
  Object.assign(b, { status: b.reservation ? 'confirmed' : 'booked', driverId: d.userId, acceptedAt: new Date().toISOString(), drvInfo: { userId: d.userId } });
  if (b.reservation) trips.set(b.bookId, b);
  return answer(200);
};
// Job 15, the menu service ({MENU}, served here too; seed "menus", prices in the menu's currency), asked with
// "Authorization: Token <key>". GET /menu/<menuId>?currencyISO: the menu {data: {categories: [{items}]}}; 404 =
// no such menu, 400 = not priced in that currency. POST /item/get_items_output_data {currency, items: [{fieldKey,
// fieldType, fieldValue, quantity?}]}: a display row per selected item the menus know {title, price (the item's
// price times the quantity, or a PriceCurrency value), value (a text field's value)}.
const menuToken = (req) => /^Token \S+/.test(String(req.headers.authorization || ''));
const menuItems = () => (seed.menus || []).flatMap((m) => m.categories.flatMap((c) => c.items.map((i) => ({ ...i, currency: m.currency }))));
routes['/menu/:id'] = (q, req) => {
  if (!menuToken(req)) return { status: 401, body: { error: 'unauthorized' } };
  const m = (seed.menus || []).find((x) => x.menuId === q.id);
  if (!m) return { status: 404, body: { returnCode: 404, error: 'menu not found' } };
  if (q.currencyISO && q.currencyISO !== m.currency) return { status: 400, body: { returnCode: 400, error: `not priced in ${q.currencyISO}` } };
  return { status: 200, body: { returnCode: 200, data: { categories: m.categories } } };
};
routes['/item/get_items_output_data'] = (q, req) => {
  if (!menuToken(req)) return { status: 401, body: { error: 'unauthorized' } };
  const data = (q.items || []).map((s) => {
    const item = menuItems().find((i) => i.rules.fieldKey === s.fieldKey && (!q.currency || i.currency === q.currency));
    if (!item) return null;
    const row = { title: item.title, componentType: 'display-item', fieldType: s.fieldType };
    if (s.fieldType === 'PriceCurrency') row.price = typeof s.fieldValue === 'string' ? JSON.parse(s.fieldValue) : s.fieldValue;
    else if (item.price) row.price = { iso: item.price.iso, value: Math.round(item.price.value * (Number(s.quantity) || 1) * 100) / 100 };
    if (s.fieldType === 'String') row.value = s.fieldValue;
    if (s.quantity) row.value = `x ${s.quantity}`;
    return row;
  }).filter(Boolean);
  return { status: 200, body: { returnCode: 200, data } };
};
// Job 16, intercity: trips (seed "trips" with intercity: true, "startInMinutes" and the pick-ups' "pickUpFromInMinutes"
// from the stand-in's start) of the fleet's routes (seed "routes"); an open trip has no driver. GET trips/<tripId>: a trip of the driver or an open
// one; GET trips?routeId&routeType&page&limit: the route's open trips in that direction, soonest first; POST trips
// {routeId, routeNumber, date, time, seats, tripType}: the driver offers a trip ({trip}); accept_trip {tripId}: the
// open trip becomes the driver's (confirmed), refused (400 with code) TripNotFound = taken or unknown, OverLapTrip
// = the driver holds a trip starting within two hours of it, DepartureDateInvalid = beyond the fleet's
// maximumBookAhead days. routes/<id>?routeType&timeType: the route with its settings; search-routes?q&from: routes
// from the zone named "from" whose other end contains q; getzonebygeo?geo=lng,lat: the zone holding that point.
for (const t of trips.values()) {
  if (t.startInMinutes != null) t.startTime = inMinutes(t.startInMinutes);
  if (t.pickUpFromInMinutes != null) t.pickUpTime = inMinutes(t.pickUpFromInMinutes); // a requested / preferred trip's pick-ups
  delete t.startInMinutes; delete t.pickUpFromInMinutes;
}
// A started intercity trip is completed once its last booking has ended (completed or no-show).
const endTripOf = (b) => {
  const t = trips.get(String(b.tripId));
  if (t && t.intercity && t.status === 'started' && t.bookings.every((x) => ['completed', 'noShow'].includes(x.status))) t.status = 'completed';
};
const openTrips = (d) => [...trips.values()].filter((t) => t.intercity && t.fleetId === d.fleetId && !t.driverId && t.status === 'pending');
const intercityRefusal = (code, message) => ({ status: 400, body: { code, message } });
routes['/api/v3/intercity/trips/:id'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const t = trips.get(q.id);
  if (!t || !t.intercity || t.fleetId !== d.fleetId || (t.driverId && t.driverId !== d.userId)) return intercityRefusal('TripNotFound', 'trip not found');
  return { status: 200, body: t };
};
routes['/api/v3/intercity/trips'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  if (req.method === 'POST') {
    const r = (seed.routes || []).find((x) => x.routeId === q.routeId && x.fleetId === d.fleetId);
    if (!r) return intercityRefusal('TripInvalid', 'route not found');
    const start = new Date(`${q.date}T${q.time}:00Z`);
    if (Number.isNaN(start.getTime())) return intercityRefusal('DepartureDateInvalid', 'no date or time');
    const [from, to] = Number(q.routeNumber) === 2 ? [r.secondLocation, r.firstLocation] : [r.firstLocation, r.secondLocation];
    const t = { tripId: String(700000 + trips.size + 1), intercity: true, fleetId: d.fleetId, driverId: d.userId, routeId: r.routeId, routeNumber: Number(q.routeNumber) || 1,
      tripType: String(q.tripType || 'preferred'), status: 'confirmed', startTime: start.toISOString(), pickUpTime: start.toISOString(), seats: Number(q.seats) || 0, bookedSeats: 0,
      routeFromZoneName: from.name, routeToZoneName: to.name, currencyISO: (r.pricePerSeat[0] || {}).currencyISO, bookings: [] };
    trips.set(t.tripId, t);
    return { status: 200, body: { returnCode: 200, trip: t } };
  }
  const page = Math.max(1, Number(q.page) || 1), limit = Math.max(1, Number(q.limit) || 20);
  const list = openTrips(d).filter((t) => t.routeId === q.routeId && (!q.routeType || t.routeNumber === Number(q.routeType)))
    .sort((a, b) => a.startTime.localeCompare(b.startTime));
  return { status: 200, body: list.slice((page - 1) * limit, page * limit) };
};
// finishedtrips/<tripId>: the driver's trip with its finished bookings (dropped off or completed), each with the
// payment type and total charged at its top level (the payment once completed, else the drop's receipt).
routes['/api/v3/intercity/finishedtrips/:id'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const t = trips.get(q.id);
  if (!t || !t.intercity || t.driverId !== d.userId) return intercityRefusal('TripNotFound', 'trip not found');
  const finished = (t.bookings || []).filter((b) => ['droppedOff', 'completed'].includes(b.status))
    .map((b) => ({ ...b, paymentType: (b.payment || b.request).paymentType, totalCharged: (b.payment || b.receipt || {}).total }));
  return { status: 200, body: { ...t, bookings: finished } };
};
routes['/api/v3/intercity/accept_trip'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const t = trips.get(String(q.tripId || ''));
  if (!t || !openTrips(d).includes(t)) return intercityRefusal('TripNotFound', 'trip taken or not found');
  const at = Date.parse(t.startTime), ahead = Number((fleets.get(d.fleetId).settings || {}).maximumBookAhead) || 0;
  if (ahead && at - Date.now() > ahead * 86400000) return intercityRefusal('DepartureDateInvalid', 'beyond the book-ahead days');
  if ([...trips.values()].some((x) => x.intercity && x.driverId === d.userId && x.status === 'confirmed' && Math.abs(Date.parse(x.startTime) - at) < 7200000)) {
    return intercityRefusal('OverLapTrip', 'overlaps another trip');
  }
  Object.assign(t, { driverId: d.userId, status: 'confirmed' });
  return { status: 200, body: t };
};
routes['/api/v3/intercity/routes/:id'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const r = (seed.routes || []).find((x) => (x._id === q.id || x.routeId === q.id) && x.fleetId === d.fleetId);
  if (!r) return intercityRefusal('TripInvalid', 'route not found');
  return { status: 200, body: { returnCode: 200, ...r } };
};
routes['/api/v3/intercity/search-routes'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const has = (loc, text) => String(loc.name).toLowerCase().includes(String(text || '').toLowerCase());
  return { status: 200, body: (seed.routes || []).filter((r) => r.fleetId === d.fleetId && has(r.firstLocation, q.from) && has(r.secondLocation, q.q)) };
};
routes['/api/v3/intercity/getzonebygeo'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const [lng, lat] = String(q.geo || '').split(',').map(Number);
  const z = zonesOf(d).find((x) => metres(lat, lng, x.lat, x.lng) <= x.radius);
  return { status: 200, body: z ? { _id: z._id, zoneName: z.zoneName } : {} };
};
// Job 28 (referral): edit_code {code}: a driver may change their referral code once;
// 400 {code: "CodeAlreadyExists"} when another driver holds it, 400 {code: "CodeUpdatedAlready"} after the one change
// (or after edited_code).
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
// edited_code {}: the driver keeps the code as it is (shared or exported unedited): no change after this.
routes['/api/v3/referral/edited_code'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  if (!d.referralCode) return { status: 404, body: { error: 'no referral code' } };
  d.referralEdited = true;
  return { status: 200, body: { returnCode: 200, code: d.referralCode } };
};
// GET referral_social?fleetId&promo&code: the fleet's share text (referralProgram.socialMedia) for a driver's code of that
// fleet and the programme's promo code, with {code} and {promo} filled in; 404 for another fleet, promo or code.
routes['/api/setting/referral_social'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const p = (fleets.get(d.fleetId) || {}).referralProgram;
  const promo = p && p.firstPackage && p.firstPackage.passenger.promoCode;
  if (q.fleetId !== d.fleetId || !promo || q.promo !== promo || !drivers.some((x) => x.fleetId === d.fleetId && x.referralCode === q.code)) {
    return { status: 404, body: { error: 'not_found', message: 'no such referral' } };
  }
  const fill = (t) => String(t || '').replace(/\{code\}/g, q.code).replace(/\{promo\}/g, promo);
  return { status: 200, body: { socialMedia: { sendReferralsCode: fill(p.socialMedia.sendReferralsCode), sendReferralsCodeSubject: fill(p.socialMedia.sendReferralsCodeSubject) } } };
};
// Referral rows (seed "referrals"): the passengers a driver referred, each with their completed bookings (minutes from the
// stand-in's start). app-referral-history {from, size}: the token's driver's referees {list: [{refereeName, firstBookingDate}]}.
const referrals = (seed.referrals || []).map((r) => ({ ...r, bookings: (r.bookings || []).map((b) => ({ ...b, date: inMinutes(b.completedInMinutes) })) }));
routes['/api/v1/report/app-referral-history'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const from = Math.max(0, Number(q.from) || 0), size = Math.max(1, Number(q.size) || 20);
  const list = referrals.filter((r) => r.referrerId === d.userId).map((r) => ({ refereeName: r.refereeName,
    firstBookingDate: r.bookings.map((b) => b.date).sort()[0] || null }));
  return { status: 200, body: { returnCode: 200, list: list.slice(from, from + size) } };
};
// The referral report of a period (criteria {startDate, endDate, referralCode, timezone, currencyISO}): the referees'
// bookings then, each earning the driver the programme's driverEarning (percent of the sub-total, at most maxAmount).
function referralReport(d, c) {
  const e = ((fleets.get(d.fleetId) || {}).referralProgram || {}).driverEarning || { type: 'percent', value: 0 };
  const ticket = referrals.filter((r) => r.referrerId === d.userId).flatMap((r) => r.bookings.filter((b) => (!c.currencyISO || b.currencyISO === c.currencyISO) &&
    localTime(b.date, c.timezone) >= c.startDate && localTime(b.date, c.timezone) <= c.endDate).map((b) => {
    const raw = e.type === 'percent' ? b.subTotalAfterPromotion * e.value / 100 : e.value;
    return { bookingId: b.bookingId, date: b.date, customerName: r.refereeName, currencyISO: b.currencyISO, subTotalAfterPromotion: b.subTotalAfterPromotion,
      referralEarning: Math.round(Math.min(raw, e.maxAmount || raw) * 100) / 100, referralType: e.type, referralPercent: e.type === 'percent' ? e.value : 0,
      isReferralMaxAmount: !!e.maxAmount, referralMaxAmount: e.maxAmount || 0 };
  })).sort((a, b) => b.date.localeCompare(a.date));
  return { ticket, total: { size: ticket.length, subTotalAfterPromotion: sum2(ticket, (t) => t.subTotalAfterPromotion), referralEarning: sum2(ticket, (t) => t.referralEarning) } };
}
// referral-earning {fleetId, from, size, criteria}: one page of that report for the token's driver's own code (else 403).
routes['/api/v1/report/referral-earning'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const c = q.criteria || {};
  if (!c.referralCode || c.referralCode !== d.referralCode) return { status: 200, body: { returnCode: 403, msg: 'not your referral code' } };
  const r = referralReport(d, c), from = Math.max(0, Number(q.from) || 0), size = Math.max(1, Number(q.size) || 20);
  return { status: 200, body: { returnCode: 200, response: { ticket: r.ticket.slice(from, from + size), total: r.total } } };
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
// Job 6, banner ads: setting/get_banner_ads, the banners of the token's driver's fleet (seed fleet "banners": duration
// in seconds, apply HOME or OTHER, action1 and actionContent, image) when the fleet turned them on
// (settings.generalSetting.addBannerAds), else none. The app loads each image from its image server (the local preset's
// driver_signup_new address) followed by the banner's image path: a plain solid-colour PNG for each seeded image.
routes['/api/v3/setting/get_banner_ads'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const f = fleets.get(d.fleetId);
  return { status: 200, body: ((f.settings || {}).generalSetting || {}).addBannerAds ? f.banners || [] : [] };
};
const bannerPng = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAH0lEQVR42mOQ63hKFcQwatCoQaMGjRo0atCoQQNvEAAqOHjuBiM4UAAAAABJRU5ErkJggg==', 'base64');
routes['/signup/new/banners/:id'] = (q) => ([...fleets.values()].some((f) => (f.banners || []).some((b) => b.image === `/banners/${q.id}`))
  ? { status: 200, raw: bannerPng, type: 'image/png' } : { status: 404, body: { error: 'not_found' } });
// Job 17, chat with the passenger (seed "chats": bookings' chat logs, time in epoch ms as text). logchat?bookId: the log
// of the token's driver's booking [{id, bookId, message, time, sender}], oldest first; 404 for another driver's booking.
// chat/upload (multipart "files", "tx" = bookId): keeps the picture or voice clip and answers its URL in a list.
const chats = new Map((seed.chats || []).map((c) => [c.bookId, c.messages.map((m) => ({ ...m, bookId: c.bookId }))]));
const chatOf = (bookId) => chats.get(bookId) || chats.set(bookId, []).get(bookId);
const chatFiles = new Map(); // path -> {filename, type, data}
const toDriver = (userId, event, body) => [...io.sockets.sockets.values()].filter((s) => s.data.userId === userId).forEach((s) => s.emit(event, body));
routes['/api/v3/logchat'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const b = bookings.get(String(q.bookId || ''));
  if (!b || b.driverId !== d.userId) return { status: 404, body: { error: 'not_found', message: 'booking not found' } };
  return { status: 200, body: chatOf(b.bookId) };
};
routes['/api/v3/chat/upload'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const f = q.files;
  if (!f || !f.data || !f.data.length) return { status: 400, body: { error: 'invalid_file', message: 'no file' } };
  const path = `/files/chat/${digits(q.tx)}-${chatFiles.size + 1}.${String(f.type || '').split('/')[1] || 'bin'}`;
  chatFiles.set(path, f);
  return { status: 200, body: [`http://${req.headers.host}${path}`] };
};
routes['/files/chat/:id'] = (q) => {
  const f = chatFiles.get(`/files/chat/${q.id}`);
  return f ? { status: 200, raw: f.data, type: f.type || 'application/octet-stream' } : { status: 404, body: { error: 'not_found' } };
};
// Job 19: send_sms {bookId}: the SOS text message to each of the driver's emergency contacts with auto-alert on, with the
// booking and the driver's last position (kept in the SMS outbox, /__test__/sms); 404 when the booking is not the driver's.
const sosAlerts = [];
routes['/api/v3/emergency/send_sms'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const b = bookings.get(String(q.bookId || ''));
  if (!b || b.driverId !== d.userId) return { status: 404, body: { error: 'not_found', message: 'booking not found' } };
  const p = d.position ? ` near ${d.position.lat.toFixed(5)}, ${d.position.lng.toFixed(5)}` : '';
  const to = contacts.filter((c) => c.userId === d.userId && c.autoAlert);
  for (const c of to) {
    const text = `SOS from ${d.firstName} ${d.lastName} (booking ${b.bookId})${p}`;
    outbox.push({ to: c.phone.full, number: c.phone.number, text, at: new Date().toISOString() });
    log(`SMS to ${c.phone.full}: ${text}`);
  }
  return { status: 200, body: { returnCode: 200, sent: to.length } };
};
// Job 21, face-mask selfie check. check_facemask (multipart "file"): {mask} for the token's driver's selfie; what the
// camera sees is the driver's state (seed "wearsMask"; /__test__/facemask?userId&mask=1|0 puts the mask on or takes it
// off); 400 without a picture.
routes['/api/v3/setting/check_facemask'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  if (!q.file || !q.file.data || !q.file.data.length) return { status: 400, body: { error: 'invalid_file', message: 'no picture' } };
  d.maskChecks = (d.maskChecks || 0) + 1;
  return { status: 200, body: { mask: !!d.wearsMask } };
};
// Job 20, emergency contacts (seed "emergencyContacts" by userId). get_contacts: the token's driver's contacts
// {returnCode: 200, response: [{_id, userId, name, phone: {country, number, full}, autoAlert}]}. add_contact {name, phone,
// autoAlert} and update_contact {_id, name, phone, autoAlert} answer the contact kept; remove_contact {_id}. Refusals:
// 400 no name or number, 409 another of the driver's contacts has that number, 404 not one of the driver's contacts.
const contacts = (seed.emergencyContacts || []).map((c) => ({ ...c }));
const contactOf = (d, q) => contacts.find((c) => c._id === String(q._id || '') && c.userId === d.userId);
const contactPhone = (p) => { const x = readPhone(p); return { country: x.country.toUpperCase(), number: x.number, full: '+' + digits((p || {}).full || x.number) }; };
function keepContact(d, q, c) {
  const phone = contactPhone(q.phone);
  if (!String(q.name || '').trim() || !phone.number) return { status: 400, body: { error: 'invalid_contact', message: 'name and number required' } };
  if (contacts.some((x) => x !== c && x.userId === d.userId && x.phone.full === phone.full)) return { status: 409, body: { error: 'duplicate_phone', message: 'a contact has that number' } };
  if (!c) contacts.push(c = { _id: `ec-${crypto.randomBytes(4).toString('hex')}`, userId: d.userId });
  Object.assign(c, { name: String(q.name).trim(), phone, autoAlert: q.autoAlert === true || q.autoAlert === 'true' });
  return { status: 200, body: { returnCode: 200, response: c } };
}
routes['/api/v3/emergency/get_contacts'] = (q, req) => {
  const d = driverOfToken(req);
  return d ? { status: 200, body: { returnCode: 200, response: contacts.filter((c) => c.userId === d.userId) } } : unauthorized;
};
routes['/api/v3/emergency/add_contact'] = (q, req) => { const d = driverOfToken(req); return d ? keepContact(d, q, null) : unauthorized; };
routes['/api/v3/emergency/update_contact'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const c = contactOf(d, q);
  return c ? keepContact(d, q, c) : { status: 404, body: { error: 'not_found', message: 'contact not found' } };
};
routes['/api/v3/emergency/remove_contact'] = (q, req) => {
  const d = driverOfToken(req);
  if (!d) return unauthorized;
  const c = contactOf(d, q);
  if (!c) return { status: 404, body: { error: 'not_found', message: 'contact not found' } };
  contacts.splice(contacts.indexOf(c), 1);
  return { status: 200, body: { returnCode: 200 } };
};
if (TEST_API) {
  // Test only (job 6): a driver's state, by userId or phone digits: status, last position, wallets and the cars held (vehicleIds).
  routes['/__test__/driver'] = (q) => {
    const d = drivers.find((x) => x.userId === q.userId || (q.phone && x.phone.number === digits(q.phone)));
    return d ? { status: 200, body: { userId: d.userId, status: d.status, position: d.position || null, earnings: d.earnings || 0, wallet: d.wallet || {}, creditBalances: d.creditBalances || [], vehicleIds: d.vehicleIds,
      cards: d.cards || [], bankAccount: d.bankAccount || null, avatar: d.avatar,
      gatewayFiles: [...gatewayFiles.values()].filter((f) => f.userId === d.userId).map((f) => ({ fileId: f.fileId, gateway: f.gateway, type: f.type, size: f.data.length })) } }
      : { status: 404, body: { error: 'not_found' } };
  };
  // Test only: the SMS outbox, optionally for one phone number (digits).
  // Test only: the taxi-rank queues with their members in order, and the bookings (seeded and street hails).
  routes['/__test__/queues'] = () => ({ status: 200, body: [...queues.values()].map((q) => ({ queueId: q.queueId, name: q.name, members: q.members })) });
  routes['/__test__/bookings'] = () => ({ status: 200, body: [...bookings.values()] });
  routes['/__test__/trips'] = () => ({ status: 200, body: [...trips.values()] }); // job 16: reservations and intercity trips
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
  // Test only (job 14): /__test__/cancel?bookId&canceller (passenger, cc, webBooking, timeout) cancels a pending booking.
  routes['/__test__/cancel'] = (q) => {
    const b = bookings.get(String(q.bookId || ''));
    if (!b || b.status !== 'pending') return { status: 404, body: { error: 'not_pending' } };
    Object.assign(b, { status: 'canceled', canceller: String(q.canceller || 'cc') });
    return { status: 200, body: b };
  };
  // Test only, the passenger's side of the chat (job 17): /__test__/chat?bookId&body sends body to the booking's driver
  // (event chat {bookId, id, body}) and keeps it in the log; without body, the booking's chat log.
  routes['/__test__/chat'] = (q) => {
    const b = bookings.get(String(q.bookId || ''));
    if (!b) return { status: 404, body: { error: 'not_found' } };
    if (!q.body) return { status: 200, body: chatOf(b.bookId) };
    const m = { id: `psg-${b.bookId}-${Date.now()}`, bookId: b.bookId, message: String(q.body), time: String(Date.now()), sender: (b.psgInfo || {}).userId };
    chatOf(b.bookId).push(m);
    if (b.driverId) toDriver(b.driverId, 'chat', { bookId: b.bookId, id: m.id, body: m.message });
    return { status: 200, body: m };
  };
  // Test only (job 21): a driver's mask state (userId; mask=1|0 puts it on or takes it off) and checks made.
  routes['/__test__/facemask'] = (q) => {
    const d = drivers.find((x) => x.userId === q.userId);
    if (!d) return { status: 404, body: { error: 'not_found' } };
    if (q.mask != null) d.wearsMask = q.mask === '1';
    return { status: 200, body: { userId: d.userId, wearsMask: !!d.wearsMask, checks: d.maskChecks || 0 } };
  };
  // Test only (jobs 19-20): a driver's emergency contacts as stored (userId), and the SOS alerts received.
  routes['/__test__/contacts'] = (q) => ({ status: 200, body: contacts.filter((c) => c.userId === q.userId) });
  routes['/__test__/sos'] = (q) => ({ status: 200, body: sosAlerts.filter((a) => !q.userId || a.userId === q.userId) });
  // Test only (job 29): a driver's inbox as stored (userId).
  routes['/__test__/inbox'] = (q) => ({ status: 200, body: inbox.filter((m) => m.userId === q.userId) });
  // Test only (job 4): the fleet checks made for a fleet, oldest first, with the host each was sent to.
  routes['/__test__/fleet_checks'] = (q) => ({ status: 200, body: fleetChecks.filter((c) => c.fleetId === q.fleetId) });
  // Test only: the mails sent (sendMailApp), optionally of one type or booking.
  routes['/__test__/mails'] = (q) => ({ status: 200, body: mails.filter((m) => (!q.type || m.type === Number(q.type)) && (!q.bookId || m.bookId === q.bookId)) });
  // Test only, the dispatcher's console (job 10): /__test__/dispatch_booking?bookId&status[&driverId] changes a booking's
  // status (and its driver) without telling the driver, as when the push is lost; 404 = no such booking.
  routes['/__test__/dispatch_booking'] = (q) => {
    const b = bookings.get(String(q.bookId || ''));
    if (!b || !q.status) return { status: 404, body: { error: 'not_found' } };
    b.status = String(q.status);
    if (q.driverId) b.driverId = String(q.driverId);
    endTripOf(b);
    return { status: 200, body: b };
  };
  // Test only, the dispatcher's console (job 6): /__test__/dispatch_driver?userId&status=online|offline sets a driver's
  // status while the driver's connection drops (as a network loss does): the app reconnects and logs in again.
  routes['/__test__/dispatch_driver'] = (q) => {
    const d = drivers.find((x) => x.userId === q.userId);
    if (!d || !['online', 'offline'].includes(q.status)) return { status: 404, body: { error: 'not_found' } };
    d.status = q.status;
    [...io.sockets.sockets.values()].filter((s) => s.data.userId === d.userId).forEach((s) => (s.conn.transport.name === 'websocket' ? s.conn.transport.socket.terminate() : s.conn.close()));
    return { status: 200, body: { userId: d.userId, status: d.status } };
  };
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
  log(req.method, url.pathname, '->', out.status, out.raw ? out.type : JSON.stringify(out.body).slice(0, 200));
  res.writeHead(out.status, { 'Content-Type': out.raw ? out.type : 'application/json' });
  res.end(out.raw || JSON.stringify(out.body));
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
  // Job 31, the plate picker (also where bookIn's code 3 leads). getCars {}: the cars of the driver's fleet that no
  // other driver holds, [{_id, plateNumber, type}]. setVehicle (the bare vehicle id): the driver now drives that car
  // (it replaces the one held): {vehicle: {vehicleId, vehicleType, plateNumber, vhcId, hwMetered}}; a car not of the
  // driver's fleet or held by another driver is refused with an error answer {error, message}.
  const holder = (vehicleId) => drivers.find((x) => x.vehicleIds.includes(vehicleId));
  const freeFor = (d, v) => v && v.fleetId === d.fleetId && [undefined, d].includes(holder(v.vehicleId));
  handle(socket, 'getCars', () => {
    const d = me();
    if (!d) return { error: 'unauthorized', message: 'not logged in' };
    return [...vehicles.values()].filter((v) => freeFor(d, v)).map((v) => ({ _id: v.vehicleId, plateNumber: v.plateNumber, type: v.vehicleType }));
  });
  handle(socket, 'setVehicle', (q) => {
    const d = me();
    if (!d) return { error: 'unauthorized', message: 'not logged in' };
    const v = vehicles.get(String(q.value || q.vehicleId || ''));
    if (!freeFor(d, v)) return { error: 'vehicle_unavailable', message: 'not a free car of your fleet' };
    d.vehicleIds = [v.vehicleId];
    return { vehicle: { vehicleId: v.vehicleId, vehicleType: v.vehicleType, plateNumber: v.plateNumber, vhcId: v.vhcId || v.vehicleId, hwMetered: !!v.hwMetered } };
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
  // Trips page (lane more): getMyTrips {limit, skip, intercity}: the signed-in driver's reservations and intercity
  // trips (seed "trips", none when the seed has none); the app sends intercity false when the list opens and true
  // on its reloads, and both list the intercity trips (job 16).
  handle(socket, 'getMyTrips', (q) => {
    const d = me();
    if (!d) return { returnCode: 401, msg: 'not logged in' };
    const skip = Math.max(0, Number(q.skip) || 0), limit = Math.max(1, Number(q.limit) || 10);
    const mine = [...trips.values()].filter((t) => t.driverId === d.userId && (t.intercity || t.status === 'confirmed'));
    const page = (list) => list.slice(skip, skip + limit);
    return {
      returnCode: 200,
      bookReservation: page(mine.filter((t) => !t.intercity)),
      intercityTrip: page(mine.filter((t) => t.intercity)),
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
  // Job 16, intercity. startTripIntercity {tripId}: code 1 = started (the trip and its bookings: started / booked);
  // else code 0 with info {code, message, details}: TripInvalid = not the driver's confirmed trip, MinStartReservation =
  // more than the fleet's minStartReservation minutes (details) before its start. cancelTripIntercity {tripId}: code 1 = the
  // driver gives the confirmed trip back (open again), 0 = not the driver's confirmed trip.
  const myIntercity = (d, q) => { const t = trips.get(String(q.tripId || '')); return t && t.intercity && t.driverId === d.userId && t.status === 'confirmed' ? t : null; };
  handle(socket, 'startTripIntercity', (q) => {
    const d = me();
    if (!d) return { code: 0, info: { code: 'TripInvalid', message: 'not logged in' } };
    const t = myIntercity(d, q);
    if (!t) return { code: 0, info: { code: 'TripInvalid', message: 'trip not found' } };
    const min = Number(fleets.get(d.fleetId).minStartReservation);
    if (Number.isFinite(min) && Date.parse(t.startTime) - Date.now() > min * 60000) return { code: 0, info: { code: 'MinStartReservation', message: 'too early', details: `${min}` } };
    t.status = 'started';
    for (const b of t.bookings || []) bookings.set(b.bookId, Object.assign(b, { status: 'booked', driverId: d.userId, fleetId: d.fleetId }));
    return { code: 1 };
  });
  handle(socket, 'cancelTripIntercity', (q) => {
    const d = me(), t = d && myIntercity(d, q);
    if (!t) return { code: 0 };
    Object.assign(t, { status: 'pending', driverId: null });
    return { code: 1 };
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
  // editProfile {dataObjEncode: Base64 image}: the new avatar is stored under a new path (200, {avatar}), served as below.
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
  // the minimum, plus tax; an intercity booking: the route's price per seat times its passengers, plus tax); answers 200
  // with the receipt; 404 = not the driver's booking, 409 = not engaged.
  // complete {bookId, paymentType, total, fare, tip, tollFee, ...}: 200 with the completed ticket (status completed,
  // the payment stored, the total added to the driver's earnings); 404, 409 (not dropped off); 406 = a total under
  // the sub-total (fare and other fees, at least the minimum) + tax or not a number, no payment type (0 = the booking's
  // own, as the app sends cash), or a fee changed that the fleet does not let the driver adjust.
  // Job 11: the fleet's fare setting "driverEdit" {basicFare, otherFees, note} lets the driver adjust those fees on the
  // payment screen (the drop receipt's editBasicFare, editOtherFees / otherFeeActive, addNote, subTotalEditable).
  const feeEditOf = (r) => {
    const e = r.driverEdit || {};
    return { editBasicFare: !!e.basicFare, editOtherFees: !!e.otherFees, otherFeeActive: !!e.otherFees, addNote: !!e.note,
      subTotalEditable: !!(e.basicFare || e.otherFees), otherFees: 0, otherFeesDetails: '' };
  };
  const myBooking = (d, q) => { const b = bookings.get(String(q.bookId || '')); return b && b.driverId === d.userId ? b : null; };
  // Job 17: chat {bookId, userId (the passenger), fleetId, phone, body, appType, id}: the driver's message to the passenger of
  // their booking, kept in its log and acknowledged as kept {id, bookId, message, time, sender}; an error answer when the
  // booking is not the driver's, the recipient is not its passenger or the body is empty.
  handle(socket, 'chat', (q) => {
    const d = me();
    if (!d) return { error: 'unauthorized', message: 'not logged in' };
    const b = myBooking(d, q);
    if (!b) return { error: 'not_found', message: 'booking not found' };
    if (!b.psgInfo || q.userId !== b.psgInfo.userId) return { error: 'invalid_recipient', message: 'not the passenger of this booking' };
    if (!q.body || !q.id) return { error: 'invalid_message', message: 'empty message' };
    const m = { id: String(q.id), bookId: b.bookId, message: String(q.body), time: String(Date.now()), sender: d.userId };
    chatOf(b.bookId).push(m);
    return m;
  });
  // Job 19, SOS. getSOSPhoneNumber {geo: [lng, lat]}: the emergency number of the area the driver is in (seed "sosAreas",
  // nearest centre within its radius), {SOSPhoneNumber: ""} outside all of them. sos {geo, bookId}: an alert to the command
  // centre for the driver's booking (kept, /__test__/sos); 404 when the booking is not the driver's.
  handle(socket, 'getSOSPhoneNumber', (q) => {
    if (!me()) return { error: 'unauthorized', message: 'not logged in' };
    const [lng, lat] = (Array.isArray(q.geo) ? q.geo : []).map(Number);
    const area = (seed.sosAreas || []).map((a) => ({ a, m: metres(lat, lng, a.lat, a.lng) })).filter((x) => x.m <= x.a.radius)
      .sort((x, y) => x.m - y.m)[0];
    return { SOSPhoneNumber: area ? area.a.phone : '' };
  });
  handle(socket, 'sos', (q) => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const b = myBooking(d, q);
    if (!b) return { returnCode: 404, msg: 'booking not found' };
    const geo = (Array.isArray(q.geo) ? q.geo : []).map(Number);
    sosAlerts.push({ userId: d.userId, bookId: b.bookId, geo, at: new Date().toISOString() });
    return { returnCode: 200 };
  });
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
    // an intercity booking (its trip has a route) costs the route's price per seat times its passengers, in the route's
    // currency; the others are metered by the fleet's fare
    const t = trips.get(String(b.tripId)), route = t && (seed.routes || []).find((x) => x.routeId === t.routeId);
    const seat = route && (route.pricePerSeat.find((x) => x.currencyISO === b.currencyISO) || route.pricePerSeat[0]);
    const minimum = seat ? 0 : r.minimum, currencyISO = seat ? seat.currencyISO : r.currencyISO;
    const priced = seat ? seat.value * (Number(b.request.paxNumber) || 1) : r.startFee + r.perKm * km;
    const fare = round(Math.max(priced, minimum)), tax = round(fare * r.taxRate / 100);
    b.status = 'droppedOff';
    b.request.destination = { address: String(q.address || `${geo[1].toFixed(5)}, ${geo[0].toFixed(5)}`), geo };
    b.receipt = {
      bookId: b.bookId, bookFrom: b.bookFrom, pricingType: 0, currencyISO, pickup: b.request.pickup.address,
      destination: b.request.destination.address, psgName: b.psgInfo && [b.psgInfo.firstName, b.psgInfo.lastName].filter(Boolean).join(' '),
      distanceKm: round(km), fare, subTotal: fare, isMinimum: priced < minimum ? 1 : 0,
      minimum, taxActive: r.taxRate > 0, taxRate: r.taxRate, tax, total: round(fare + tax), transactionStatus: 'pending',
      ...feeEditOf(r),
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
    // the fees the fleet lets the driver adjust (receipt editBasicFare / editOtherFees) are taken as sent, the others
    // must stay as the receipt priced them; tax is charged on the sub-total, at least the fleet's minimum
    const r = b.receipt, fare = r.editBasicFare ? Number(q.fare) : r.fare, otherFees = r.editOtherFees ? Number(q.otherFees) || 0 : 0;
    const subTotal = Math.max(fare + otherFees, r.minimum || 0), tax = Math.round(subTotal * (r.taxRate || 0)) / 100;
    if (!(fare >= 0) || cents(Number(q.fare)) !== cents(fare) || cents(Number(q.otherFees) || 0) !== cents(otherFees)) return { returnCode: 406, msg: 'fees not adjustable' };
    if (!Number.isFinite(total) || cents(total) < cents(subTotal) + cents(tax) || q.paymentType == null) return { returnCode: 406, msg: 'payment not accepted' };
    b.status = 'completed';
    b.payment = { paymentType: Number(q.paymentType) || b.request.paymentType, total, fare, otherFees, otherFeesDetails: String(q.otherFeesDetails || ''), subTotal, tax,
      tip: Number(q.tip) || 0, tollFee: Number(q.tollFee) || 0, currencyISO: r.currencyISO };
    d.earnings = Math.round(((d.earnings || 0) + total) * 100) / 100;
    const ticket = { ...r, fare, otherFees, otherFeesDetails: b.payment.otherFeesDetails, subTotal, tax, total, tip: b.payment.tip, tollFee: b.payment.tollFee,
      transactionStatus: b.payment.paymentType === 1 ? 'cash' : 'paid', completedTime: new Date().toISOString() };
    b.receipt = ticket;
    endTripOf(b);
    return { returnCode: 200, response: { ticket, driverBalance: d.earnings } };
  });
  // sendMailApp {type, email, ...}, ONE handler for every mail the app asks for (jobs 11, 27, 28): 2 = a completed booking's
  // receipt {bookId} (6 = a delivery's), 3 = the fare report of a period {startDate, endDate, paymentType, timezone,
  // currencyISO} (fareReport), 5 = the referral report of a period {referralCode, startDate, endDate, timezone,
  // currencyISO} (referralReport). The mail is kept in the outbox GET /__test__/mails lists, and logged; {returnCode: 200}.
  // A refusal is an error answer: invalid_email, not_found (not the driver's completed booking, or not the driver's
  // referral code), invalid_type.
  handle(socket, 'sendMailApp', (q) => {
    const d = me();
    if (!d) return { error: 'unauthorized', message: 'not logged in' };
    const email = String(q.email || '').trim(), type = Number(q.type);
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) return { error: 'invalid_email', message: 'not an e-mail address' };
    let mail;
    if (type === 2 || type === 6) {
      const b = myBooking(d, q);
      if (!b || b.status !== 'completed' || !b.receipt) return { error: 'not_found', message: 'no completed booking to send' };
      const r = b.receipt;
      mail = { bookId: b.bookId, subject: `Receipt of booking ${b.bookId}`, text: `${r.pickup} - ${r.destination}: total ${r.currencyISO} ${Number(r.total).toFixed(2)}` };
    } else if (type === 3) {
      const r = fareReport(d, q);
      mail = { subject: `Fare report ${q.startDate} - ${q.endDate}`, text: `${r.total.totalReceipts} receipts, total ${q.currencyISO} ${r.total.total.toFixed(2)}` };
    } else if (type === 5) {
      if (!q.referralCode || q.referralCode !== d.referralCode) return { error: 'not_found', message: 'not your referral code' };
      const r = referralReport(d, q);
      mail = { subject: `Referral report ${q.startDate} - ${q.endDate}`, text: `${r.total.size} bookings, referral earnings ${q.currencyISO} ${r.total.referralEarning.toFixed(2)}` };
    } else return { error: 'invalid_type', message: `no mail of type ${q.type}` };
    mails.push({ to: email, type, ...mail, at: new Date().toISOString() });
    log(`mail to ${email}: ${mail.subject}`);
    return { returnCode: 200 };
  });
  // Job 10, on the way. updateBDestination {address, geo: [lng, lat], ..., bookId, fleetId}: 1 = the destination of the
  // driver's booking changed (booked, arrived or engaged); 409 in another state, 404 = not the driver's booking, 400 = no
  // position. dropExtraDestination {geo, geoGps, address?, bookId}: 1 = the first extra stop not yet dropped is dropped
  // there (isDropped); 409 = not engaged or no extra stop left. Each answers {returnCode}.
  const placeOf = (q) => {
    const geo = (Array.isArray(q.geoGps) ? q.geoGps : Array.isArray(q.geo) ? q.geo : []).map(Number);
    return geo.length === 2 && geo.every(Number.isFinite) ? { address: String(q.address || `${geo[1].toFixed(5)}, ${geo[0].toFixed(5)}`), geo } : null;
  };
  const onTheWay = (event, states, fn) => handle(socket, event, (q) => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const b = myBooking(d, q);
    if (!b) return { returnCode: 404, msg: 'booking not found' };
    if (!states.includes(b.status)) return { returnCode: 409, msg: `booking is ${b.status}` };
    const place = placeOf(q);
    return place ? fn(b, place) : { returnCode: 400, msg: 'no position' };
  });
  onTheWay('updateBDestination', ['booked', 'arrived', 'engaged'], (b, place) => {
    b.request.destination = place;
    return { returnCode: 1, bookId: b.bookId, destination: place };
  });
  onTheWay('dropExtraDestination', ['engaged'], (b, place) => {
    const stop = (b.request.extraDestination || []).find((x) => !x.isDropped);
    if (!stop) return { returnCode: 409, msg: 'no extra stop left' };
    Object.assign(stop, { isDropped: true, droppedAt: place.geo });
    return { returnCode: 1, bookId: b.bookId };
  });
  // Job 12, proof of delivery on a delivery booking (delivery: true, deliveryInfo with pickup and recipients). Photos must
  // be URLs delivery/upload stored for the booking. delivery_collect {bookId, client, geo, photos}: at the pickup (status
  // arrived) the goods are collected: status delivering (collecting when the buyer pays cash first), the recipients
  // booked; arrive_booking {client: recipient, order} then marks that recipient arrived. delivery_deliver {bookId,
  // order, geo, photos}: the recipient with that order (without one: the only recipient not yet delivered) is
  // delivered. delivery_complete {bookId, order, paymentType, total}: that delivered recipient is completed; once
  // all are, the booking is completed ({code: 1, status: completed}, else status delivering). Refusals: 404 not the driver's booking, 409 wrong state, 406 photos not uploaded for it, 400 no such
  // recipient (code 400 for delivery_complete, whose answer the app reads as code).
  const deliveryStep = (event, from, fn) => handle(socket, event, (q) => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const b = myBooking(d, q);
    if (!b || !b.deliveryInfo) return { returnCode: 404, msg: 'delivery not found' };
    if (b.status !== from) return { returnCode: 409, msg: `booking is ${b.status}` };
    const photos = (q.photos || []).map(String);
    if (photos.some((u) => !(b.uploads || []).includes(u))) return { returnCode: 406, msg: 'photo not uploaded for this booking' };
    return fn(b, photos, q, d);
  });
  const recipientOf = (b, q, status) => {
    const list = (b.deliveryInfo.recipients || []).filter((r) => [].concat(status).includes(r.status));
    return q.order != null ? list.find((r) => r.order === Number(q.order)) : list.length === 1 ? list[0] : null;
  };
  deliveryStep('delivery_collect', 'arrived', (b, photos, q) => {
    b.status = q.client === 'buyer' ? 'collecting' : 'delivering';
    b.deliveryInfo.pickup.photos = photos;
    (b.deliveryInfo.recipients || []).forEach((r) => { r.status = 'booked'; });
    return { returnCode: 1 };
  });
  deliveryStep('delivery_deliver', 'delivering', (b, photos, q) => {
    const r = recipientOf(b, q, ['booked', 'arrived']);
    if (!r) return { returnCode: 400, msg: 'no such recipient to deliver' };
    Object.assign(r, { status: 'delivered', photos });
    return { returnCode: 1 };
  });
  deliveryStep('delivery_complete', 'delivering', (b, photos, q, d) => {
    const r = recipientOf(b, q, 'delivered');
    if (!r) return { code: 400, msg: 'no delivered recipient to complete' };
    r.status = 'completed';
    r.payment = { paymentType: Number(q.paymentType) || 0, total: Number(q.total) || 0 };
    if (b.deliveryInfo.recipients.some((x) => x.status !== 'completed')) return { code: 1, status: 'delivering' };
    // the completed delivery is paid the sum of its recipients' payments, and counts in the driver's earnings
    const total = b.deliveryInfo.recipients.reduce((a, x) => a + x.payment.total, 0);
    b.status = 'completed';
    b.payment = { paymentType: r.payment.paymentType, total, currencyISO: b.currencyISO };
    b.receipt = { bookId: b.bookId, currencyISO: b.currencyISO, pickup: b.request.pickup.address, destination: (b.request.destination || {}).address,
      fare: total, subTotal: total, total, transactionStatus: r.payment.paymentType === 1 ? 'cash' : 'paid', completedTime: new Date().toISOString() };
    d.earnings = Math.round(((d.earnings || 0) + total) * 100) / 100;
    return { code: 1, status: 'completed' };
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
    if (![].concat(from).includes(b.status)) return { returnCode: event === 'noShow' ? 2 : 409, msg: `booking is ${b.status}` };
    const geo = (Array.isArray(q.geo) ? q.geo : []).map(Number);
    if (geo.length === 2 && geo.every(Number.isFinite)) d.position = { lat: geo[1], lng: geo[0] };
    return fn(d, b, q);
  });
  tripStep('arrive_booking', ['booked', 'delivering'], (d, b, q) => {
    if (b.status === 'delivering') { // a delivery's recipient {client: recipient, order}
      const r = recipientOf(b, q, 'booked');
      if (!r) return { returnCode: 400, msg: 'no such recipient to arrive at' };
      r.status = 'arrived';
      return { returnCode: 1 };
    }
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
    endTripOf(b);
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
  // createCreditToken {cardNumber, expiredDate MM/YYYY, cvv, cardHolder, ...}: a new card added through the fleet's active
  // credit gateway, checked as its bank would: a number passing the Luhn check, a month not past, a 3-4 digit CVV and a
  // holder, else 415 {message}; kept masked among the driver's cards and answered as the card (response). 525 = no
  // active credit gateway.
  handle(socket, 'createCreditToken', (q) => {
    const d = me();
    if (!d) return { returnCode: 401 };
    const payment = gatewayOf(fleets.get(d.fleetId), 'credit');
    if (!payment) return { returnCode: 525, response: { message: 'gateway not available' } };
    const number = String(q.cardNumber || '').replace(/\D/g, '');
    const [month, year] = String(q.expiredDate || '').split('/').map(Number);
    const now = new Date();
    const luhn = [...number].reverse().reduce((sum, c, i) => sum + (i % 2 ? [0, 2, 4, 6, 8, 1, 3, 5, 7, 9][c] : Number(c)), 0) % 10 === 0;
    if (number.length < 12 || !luhn) return { returnCode: 415, response: { message: 'Invalid card number' } };
    if (!(month >= 1 && month <= 12) || year * 12 + month < now.getFullYear() * 12 + now.getMonth() + 1) return { returnCode: 415, response: { message: 'Expired card' } };
    if (!/^\d{3,4}$/.test(String(q.cvv || '')) || !q.cardHolder) return { returnCode: 415, response: { message: 'Invalid card details' } };
    const types = [[/^4/, 'Visa'], [/^(5[1-5]|2[2-7])/, 'Mastercard'], [/^3[47]/, 'American Express'], [/^(62|88)/, 'UnionPay']];
    const card = { _id: `card-${crypto.randomBytes(4).toString('hex')}`, localToken: `tok-${crypto.randomBytes(8).toString('hex')}`, crossToken: '',
      cardMask: '*'.repeat(number.length - 4) + number.slice(-4), cardType: (types.find(([re]) => re.test(number)) || [, 'Card'])[1],
      cardHolder: String(q.cardHolder), gateway: payment.gateway };
    (d.cards = d.cards || []).push(card);
    return { returnCode: 200, response: card };
  });
  socket.on('disconnect', (reason) => log('socket disconnected', socket.id, reason));
});

server.listen(PORT, HOST, () => log(`fleet backend stand-in listening on http://${HOST}:${PORT}`));
