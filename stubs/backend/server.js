// Replacement backend written for this project (the Weltalia Android app), for local runs and
// tests; it is not the real backend. It serves, from memory only:
//   - login (POST /api/public/login) with a session cookie, and the app's ping,
//   - the user's CouchDB databases for Couchbase Lite replication, handed on to express-pouchdb
//     over PouchDB with the in-memory adapter (mounted under /db/),
//   - batch import manifests and zips (under /api/public/bulk/), built here from documents that a
//     test posts to /_test/exports/... (one small export is seeded at start),
//   - attachments and documents under {api}doc/ (WebViewFragment's remote resources),
//   - files a test puts there (PUT /_test/files/...), served under {api}files/,
//   - a few debug endpoints under /_test/ for tests.
// Start: `npm ci && npm start` here (or `node server.js`); it prints "listening on <url>". Env:
//   PORT (default 5984; 0 = any free port), HOST (default 127.0.0.1),
//   USERS_FILE (default users.json beside this file), STUB_USERS ("name:password[:role|role],..."
//   added to those users), ADMIN_TOKEN (value of header X-Admin-Token that passes every session
//   check; default "stub-admin-token"), PBKDF2_ITERATIONS (default 1000).
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const { AsyncLocalStorage } = require('async_hooks');

const express = require('express');
const AdmZip = require('adm-zip');
const expressPouchDB = require('express-pouchdb');
const { getOrCreateDB } = require('express-pouchdb/lib/create-or-delete-dbs');

const PouchDB = require('pouchdb-core')
  .plugin(require('pouchdb-adapter-memory'))
  .plugin(require('pouchdb-mapreduce'))
  .plugin(require('pouchdb-replication'))
  .defaults({ adapter: 'memory' });
require('pouchdb-all-dbs')(PouchDB); // before express-pouchdb, so every db made below is listed

const HOST = process.env.HOST || '127.0.0.1';
const PORT = process.env.PORT === undefined ? 5984 : Number(process.env.PORT);
const ADMIN_TOKEN = process.env.ADMIN_TOKEN || 'stub-admin-token';
const ITERATIONS = Number(process.env.PBKDF2_ITERATIONS || 1000);
const API = '/api/public/';
const BULK = API + 'bulk';
const DB_MOUNT = '/db';
const SHARED_DBS = ['appdb']; // databases every logged-in user may replicate besides their own
const REMEMBER_ME_SECONDS = 30 * 24 * 3600;

// ---------------------------------------------------------------------------------------------
// Users: from users.json (or USERS_FILE), plus STUB_USERS="name:password[:role|role],...".
// Only a PBKDF2-HMAC-SHA1 key is kept, as CouchDB's _users does: derived_key is 40 hex chars
// (20 bytes = derived_key.length*4 bits, the length LoginResponse.isPasswordValid asks for), and
// the salt is a hex string whose UTF-8 bytes are the PBKDF2 salt (as helpers/CPbkdf2 uses it).

function pbkdf2Hex(password, salt) {
  return crypto.pbkdf2Sync(password, salt, ITERATIONS, 20, 'sha1').toString('hex');
}

function loadUsers() {
  const file = process.env.USERS_FILE || path.join(__dirname, 'users.json');
  const list = fs.existsSync(file) ? JSON.parse(fs.readFileSync(file, 'utf8')).users || [] : [];
  for (const entry of (process.env.STUB_USERS || '').split(',').filter(Boolean)) {
    const [name, password, roles] = entry.split(':');
    list.push({ name, password, roles: roles ? roles.split('|') : ['user'] });
  }
  const users = new Map();
  for (const u of list) {
    const salt = crypto.randomBytes(16).toString('hex');
    users.set(u.name, {
      name: u.name,
      roles: u.roles || ['user'],
      salt,
      derived_key: pbkdf2Hex(u.password, salt),
      db: userDbName(u.name),
    });
  }
  return users;
}

// Server-side name of a user's database: a valid CouchDB name ("userdb_" + cleaned user name).
function userDbName(name) {
  return 'userdb_' + name.toLowerCase().replace(/[^a-z0-9_$()+-]/g, '_');
}

function passwordMatches(user, password) {
  const given = Buffer.from(pbkdf2Hex(password, user.salt), 'hex');
  return crypto.timingSafeEqual(given, Buffer.from(user.derived_key, 'hex'));
}

const users = loadUsers();
const sessions = new Map(); // AuthSession token -> { name, rememberMe, createdAt }
const pings = []; // last pings received, newest last
const exportItems = []; // batch exports: { db, documentClass, exportedAt, filename, numberOfDocuments, zip }

// ---------------------------------------------------------------------------------------------
// Helpers

function sendError(res, status, error, reason) {
  res.status(status).json({ error, reason });
}

function baseUrl(req) {
  return `${req.protocol}://${req.headers.host || `${HOST}:${PORT}`}`;
}

function decode(text) {
  try {
    return decodeURIComponent(text);
  } catch (e) {
    return text;
  }
}

function readCookies(req) {
  const cookies = {};
  for (const part of (req.headers.cookie || '').split(';')) {
    const i = part.indexOf('=');
    if (i > 0) cookies[part.slice(0, i).trim()] = decode(part.slice(i + 1).trim());
  }
  return cookies;
}

// Lets a request through with a valid AuthSession cookie (req.user set) or the admin token
// header X-Admin-Token (req.admin set); 401 otherwise.
function requireSession(req, res, next) {
  if (req.get('X-Admin-Token') === ADMIN_TOKEN) {
    req.admin = true;
    return next();
  }
  const session = sessions.get(readCookies(req).AuthSession);
  if (!session || !users.has(session.name)) {
    return sendError(res, 401, 'unauthorized', 'Log in first: no valid AuthSession cookie.');
  }
  req.user = users.get(session.name);
  next();
}

function dbUrlMap(req, user) {
  const map = { userdb: `${baseUrl(req)}${DB_MOUNT}/${user.db}` };
  for (const name of SHARED_DBS) map[name] = `${baseUrl(req)}${DB_MOUNT}/${name}`;
  return map;
}

function loginResponse(req, user) {
  const map = dbUrlMap(req, user);
  return {
    name: user.name,
    roles: user.roles,
    mydb: map.userdb,
    api: `${baseUrl(req)}${API}`,
    iterations: ITERATIONS,
    derived_key: user.derived_key,
    salt: user.salt,
    bulk_api: `${baseUrl(req)}${BULK}`,
    env: req.get('X-PSH-ENV') || (req.body && req.body.env) || 'prod',
    db_url_map: map,
    options: {},
  };
}

// ISO-8601 with an explicit offset and milliseconds, strictly increasing between exports, e.g.
// "2024-05-01T10:00:00.123+00:00" (parsed by the app's DateTimeFormatter.ISO_OFFSET_DATE_TIME).
let lastExportMs = 0;
function nextExportDate() {
  lastExportMs = Math.max(Date.now(), lastExportMs + 1);
  return new Date(lastExportMs).toISOString().replace('Z', '+00:00');
}

// Completes a document for CblImporter: _id, _rev and _revisions {start, ids} (newest first).
function exportableDoc(doc) {
  doc = { ...doc };
  doc._id = doc._id || crypto.randomBytes(16).toString('hex');
  if (!doc._revisions) {
    if (!doc._rev) {
      const { _id, ...body } = doc;
      doc._rev = '1-' + crypto.createHash('md5').update(JSON.stringify(body)).digest('hex');
    }
    const dash = doc._rev.indexOf('-');
    doc._revisions = { start: Number(doc._rev.slice(0, dash)), ids: [doc._rev.slice(dash + 1)] };
  } else if (!doc._rev) {
    doc._rev = `${doc._revisions.start}-${doc._revisions.ids[0]}`;
  }
  return doc;
}

// Makes a new export of `docs` for (db, documentClass); db "*" matches any database name.
function addExport(db, documentClass, docs, oneFilePerDoc) {
  docs = docs.map(exportableDoc);
  const exportedAt = nextExportDate();
  const stamp = exportedAt.replace(/[^0-9]/g, '').slice(0, 17);
  const filename = `${documentClass.replace(/[^A-Za-z0-9_.-]/g, '_')}-${stamp}.zip`;
  const zip = new AdmZip();
  if (oneFilePerDoc) {
    docs.forEach((doc, i) => zip.addFile(`doc-${i + 1}.json`, Buffer.from(JSON.stringify(doc))));
  } else {
    zip.addFile(`${documentClass}.json`, Buffer.from(JSON.stringify(docs)));
  }
  const item = { db, documentClass, exportedAt, filename, numberOfDocuments: docs.length, zip: zip.toBuffer() };
  exportItems.push(item);
  return item;
}

function manifestEntry(item) {
  return { exportedAt: item.exportedAt, filename: item.filename, numberOfDocuments: item.numberOfDocuments };
}

// Turns a Couchbase Lite multipart/related document PUT into the JSON body express-pouchdb
// expects (its own multipart parser needs quoted file names, which CBL does not send): the JSON
// part is the document, each other part an attachment named by its Content-Disposition filename
// (or, without one, the next attachment marked "follows"), gunzipped if Content-Encoding: gzip.
function multipartToJson(req, res, next) {
  const type = req.headers['content-type'] || '';
  if (req.method !== 'PUT' || !/^multipart\/related/i.test(type)) return next();
  const boundary = (/boundary="?([^";]+)"?/i.exec(type) || [])[1];
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('error', next);
  req.on('end', () => {
    try {
      const parts = splitMultipart(Buffer.concat(chunks), boundary);
      const jsonIndex = Math.max(0, parts.findIndex((p) => /json/i.test(p.headers['content-type'] || '')));
      const doc = JSON.parse(parts[jsonIndex].body.toString('utf8'));
      const atts = doc._attachments || {};
      const following = Object.keys(atts).filter((name) => atts[name].follows);
      parts.forEach((part, i) => {
        if (i === jsonIndex) return;
        const disposition = part.headers['content-disposition'] || '';
        const m = /filename\s*=\s*(?:"([^"]*)"|([^;]+))/i.exec(disposition);
        const name = m ? (m[1] !== undefined ? m[1] : m[2].trim()) : following.shift();
        if (!name) return;
        let data = part.body;
        if (/gzip/i.test(part.headers['content-encoding'] || '')) data = zlib.gunzipSync(data);
        const { follows, digest, length, encoding, encoded_length, ...meta } = atts[name] || {};
        atts[name] = { ...meta, content_type: meta.content_type || part.headers['content-type'], data: data.toString('base64') };
      });
      doc._attachments = atts;
      req.body = doc;
      req._body = true; // body-parser: already parsed
      req.headers['content-type'] = 'application/json';
      next();
    } catch (e) {
      sendError(res, 400, 'bad_request', 'Unreadable multipart/related body: ' + e.message);
    }
  });
}

function splitMultipart(buf, boundary) {
  if (!boundary) throw new Error('no boundary');
  const delimiter = Buffer.from('--' + boundary);
  const parts = [];
  let pos = buf.indexOf(delimiter);
  while (pos !== -1) {
    let start = pos + delimiter.length;
    if (buf.slice(start, start + 2).toString() === '--') break; // closing delimiter
    start = buf.indexOf('\r\n', start) + 2;
    const end = buf.indexOf(Buffer.from('\r\n--' + boundary), start);
    if (end === -1) break;
    const part = buf.slice(start, end);
    const headerEnd = part.slice(0, 2).toString() === '\r\n' ? 0 : part.indexOf('\r\n\r\n');
    const headers = {};
    for (const line of part.slice(0, Math.max(headerEnd, 0)).toString('utf8').split('\r\n')) {
      const i = line.indexOf(':');
      if (i > 0) headers[line.slice(0, i).trim().toLowerCase()] = line.slice(i + 1).trim();
    }
    parts.push({ headers, body: part.slice(headerEnd === 0 ? 2 : headerEnd + 4) });
    pos = end + 2;
  }
  if (!parts.length) throw new Error('no parts found');
  return parts;
}

// Couchbase Lite 1.4 always POSTs _changes, with its options and the filter parameters in a JSON
// body (as Sync Gateway reads them); express-pouchdb reads options only from the query string (and
// doc_ids from the body), so the body's fields fill in the query parameters that are missing.
function changesBodyToQuery(req, res, next) {
  if (req.method !== 'POST' || !/^\/[^/]+\/_changes$/.test(req.path)) return next();
  express.json({ limit: '50mb' })(req, res, (err) => {
    if (err) return next(err);
    for (const [key, value] of Object.entries(req.body || {})) {
      if (key !== 'doc_ids' && !(key in req.query)) {
        req.query[key] = typeof value === 'string' ? value : JSON.stringify(value);
      }
    }
    next();
  });
}

// express-pouchdb never cancels a feed=continuous _changes listener when its client goes away:
// changes() made while serving a request is cancelled when that request's response closes.
const currentRequest = new AsyncLocalStorage();
const originalChanges = PouchDB.prototype.changes;
PouchDB.prototype.changes = function (opts, callback) {
  const feed = originalChanges.call(this, opts, callback);
  const res = currentRequest.getStore();
  if (res && opts && opts.live && feed && typeof feed.cancel === 'function') {
    res.on('close', () => feed.cancel());
  }
  return feed;
};

// ---------------------------------------------------------------------------------------------
// The app

const app = express();
app.disable('x-powered-by');

// Brief request log: method, path, status, time.
app.use((req, res, next) => {
  const started = Date.now();
  let logged = false;
  const log = () => {
    if (logged) return;
    logged = true;
    console.log(`${req.method} ${req.originalUrl} ${res.statusCode} ${Date.now() - started}ms`);
  };
  res.on('finish', log);
  res.on('close', log);
  next();
});

// The app builds some URLs as "{api}/doc/..." (a double slash): collapse them under /api/.
app.use((req, res, next) => {
  if (req.url.startsWith('/api/')) {
    const q = req.url.indexOf('?');
    const p = q === -1 ? req.url : req.url.slice(0, q);
    req.url = p.replace(/\/{2,}/g, '/') + (q === -1 ? '' : req.url.slice(q));
  }
  next();
});

// --- login, logout, ping

app.post(API + 'login', express.json(), (req, res) => {
  const body = req.body || {};
  const name = body.name !== undefined ? body.name : body.username;
  if (typeof name !== 'string' || typeof body.password !== 'string') {
    return sendError(res, 400, 'bad_request', 'Expected JSON {"name", "password", "rememberMe"}.');
  }
  const user = users.get(name);
  if (!user || !passwordMatches(user, body.password)) {
    return sendError(res, 403, 'forbidden', 'Name or password is incorrect.');
  }
  const token = crypto.randomBytes(24).toString('hex');
  const rememberMe = body.rememberMe === true;
  sessions.set(token, { name, rememberMe, createdAt: new Date().toISOString() });
  // A remembered login gets a persistent cookie; otherwise a session cookie, which the app's
  // FileCookieStorage drops at its next start.
  res.set('Set-Cookie', `AuthSession=${token}; Path=/; HttpOnly` + (rememberMe ? `; Max-Age=${REMEMBER_ME_SECONDS}` : ''));
  res.json(loginResponse(req, user));
});

app.post(API + 'logout', (req, res) => {
  sessions.delete(readCookies(req).AuthSession);
  res.set('Set-Cookie', 'AuthSession=; Path=/; HttpOnly; Max-Age=0');
  res.json({ ok: true });
});

app.post(API + 'api/ping', requireSession, express.json({ type: () => true }), (req, res) => {
  pings.push({
    receivedAt: new Date().toISOString(),
    user: req.user ? req.user.name : null,
    env: req.get('X-PSH-ENV') || null,
    lang: req.get('X-PSH-LANG') || null,
    acceptLanguage: req.get('Accept-Language') || null,
    body: req.body,
  });
  if (pings.length > 100) pings.shift();
  res.json({ ok: true });
});

// --- batch import: {bulk_api}/{dbName}/{documentClass}.json and {bulk_api}/{dbName}/{filename}

app.get(BULK + '/:db/*', requireSession, (req, res) => {
  const db = req.params.db;
  const file = req.params[0];
  const forDb = (item) => item.db === '*' || item.db === db;
  if (file.endsWith('.json')) {
    const documentClass = file.slice(0, -'.json'.length);
    return res.json(exportItems.filter((i) => forDb(i) && i.documentClass === documentClass).map(manifestEntry));
  }
  const item = exportItems.find((i) => forDb(i) && i.filename === file);
  if (!item) return sendError(res, 404, 'not_found', `No export ${file} for database ${db}.`);
  res.type('application/zip').send(item.zip);
});

// --- {api}doc/{docId}[/{attachment}]: a document (JSON) or one of its attachments, looked up in
// the user's database, then in the shared ones.

app.get(API + 'doc/*', requireSession, async (req, res) => {
  const [docId, ...rest] = req.params[0].split('/').map(decode);
  const attachment = rest.join('/');
  const dbNames = (req.user ? [req.user.db] : []).concat(SHARED_DBS);
  for (const name of dbNames) {
    try {
      const db = await getOrCreateDB(PouchDB, name);
      if (!attachment) return res.json(await db.get(docId));
      const doc = await db.get(docId);
      const meta = (doc._attachments || {})[attachment];
      if (!meta) continue;
      const data = await db.getAttachment(docId, attachment);
      return res.type(meta.content_type || 'application/octet-stream').send(data);
    } catch (e) {
      if (e.status !== 404) return sendError(res, 500, 'error', e.message);
    }
  }
  sendError(res, 404, 'not_found', 'missing');
});

// --- CouchDB databases for replication: express-pouchdb under /db/, behind the session cookie.
// A user reaches only the databases of their db_url_map; the admin token reaches all (and may
// create databases with PUT /db/{name}). Names starting with "_" (/_session, /_all_dbs...) are
// open to any session.

const pouchApp = expressPouchDB(PouchDB, {
  mode: 'minimumForPouchDB',
  overrideMode: { exclude: ['compression'] }, // gzip would hold back feed=continuous output
});

app.use(DB_MOUNT, requireSession, (req, res, next) => {
  const first = decode(req.path.split('/')[1] || '');
  if (!req.admin && first && !first.startsWith('_') && first !== req.user.db && !SHARED_DBS.includes(first)) {
    return sendError(res, 403, 'forbidden', `Database ${first} is not yours.`);
  }
  next();
}, multipartToJson, changesBodyToQuery, (req, res, next) => currentRequest.run(res, next), pouchApp);

// --- debug endpoints for tests (no authentication: loopback only)

app.get('/_test/pings', (req, res) => res.json({ pings, last: pings[pings.length - 1] || null }));
app.delete('/_test/pings', (req, res) => {
  pings.length = 0;
  res.json({ ok: true });
});

// POST /_test/exports/{db}/{documentClass}, body: [docs] or {docs: [...], oneFilePerDoc: bool}.
// db "*" serves the export for any database name (the app uses its local database name).
app.post('/_test/exports/:db/:documentClass', express.json({ limit: '50mb' }), (req, res) => {
  const docs = Array.isArray(req.body) ? req.body : (req.body && req.body.docs);
  if (!Array.isArray(docs) || docs.some((d) => !d || typeof d !== 'object' || Array.isArray(d))) {
    return sendError(res, 400, 'bad_request', 'Expected a JSON array of documents, or {"docs": [...]}.');
  }
  const item = addExport(req.params.db, req.params.documentClass, docs, !!(req.body && req.body.oneFilePerDoc));
  const dbPart = item.db === '*' ? '{dbName}' : item.db;
  res.status(201).json({
    ok: true,
    item: manifestEntry(item),
    manifest: `${baseUrl(req)}${BULK}/${dbPart}/${item.documentClass}.json`,
    zip: `${baseUrl(req)}${BULK}/${dbPart}/${item.filename}`,
  });
});

app.get('/_test/exports', (req, res) => {
  res.json(exportItems.map((i) => ({ db: i.db, documentClass: i.documentClass, ...manifestEntry(i) })));
});

// Any method: answers JSON {method, headers, cookies, body} of the request, with the status
// ?status= (default 200) and, given ?setCookie=name=value, that cookie (for the app's HTTP calls).
app.all('/_test/echo', express.json({ type: () => true }), (req, res) => {
  if (req.query.setCookie) res.set('Set-Cookie', `${req.query.setCookie}; Path=/; Max-Age=3600`);
  res.status(Number(req.query.status) || 200)
    .json({ method: req.method, headers: req.headers, cookies: readCookies(req), body: req.body });
});

app.get('/_test/users', (req, res) => {
  res.json([...users.values()].map((u) => ({ name: u.name, roles: u.roles, db: u.db })));
});

// --- remote files (HttpModule.downloadFile/saveRemoteFile, RemoteMimeTypeExtractor): a test PUTs a
// file to /_test/files/{path} (raw body; its Content-Type is kept), and {api}files/{path} serves
// it (GET and HEAD) behind the session cookie. Memory only.

const remoteFiles = new Map(); // path -> { type, body }
app.put('/_test/files/*', express.raw({ type: () => true, limit: '50mb' }), (req, res) => {
  remoteFiles.set(req.params[0], { type: req.get('Content-Type') || 'application/octet-stream', body: req.body });
  res.status(201).json({ ok: true, path: `${API}files/${req.params[0]}` });
});
app.get(API + 'files/*', requireSession, (req, res) => {
  const file = remoteFiles.get(req.params[0]);
  if (!file) return sendError(res, 404, 'not_found', 'missing');
  res.type(file.type).send(file.body);
});

// --- anything else

app.use((req, res) => sendError(res, 404, 'not_found', `No route for ${req.method} ${req.path}`));

// eslint-disable-next-line no-unused-vars
app.use((err, req, res, next) => {
  sendError(res, err.status || err.statusCode || 500, 'bad_request', err.message);
});

// ---------------------------------------------------------------------------------------------
// Start: create the databases, seed one small export, listen.

async function main() {
  for (const name of [...SHARED_DBS, ...[...users.values()].map((u) => u.db)]) {
    await (await getOrCreateDB(PouchDB, name)).info();
  }
  await PouchDB.allDbs();
  addExport('*', 'sample', [
    { _id: 'sample:1', type: 'sample', title: 'First sample document' },
    { _id: 'sample:2', type: 'sample', title: 'Second sample document' },
  ]);
  const server = app.listen(PORT, HOST, () => {
    const { port } = server.address();
    console.log(`listening on http://${HOST}:${port}`);
  });
  server.on('error', (e) => {
    console.error(e.message);
    process.exit(1);
  });
  for (const signal of ['SIGINT', 'SIGTERM']) process.on(signal, () => process.exit(0));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
