// Builds the asset appdb.json.zip that helpers/CblImporter imports into the app database on first
// run, from the readable sources in a folder (src/main/appdb):
//   <id>.json           one document (its "_id" defaults to <id>, e.g. "_design/app"),
//   <id>/<name>         the document's attachments, inlined as base64 under "_attachments" with
//                       the name <name> (e.g. "commonjs/session.js").
// Each document gets "_rev" 1-<md5 of its content> and the matching "_revisions", so a changed
// source gives a new revision. The zip holds one JSON entry per document.
// Usage: node build/appdb.js <source folder> <zip file>
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');

const [source, target] = process.argv.slice(2);
const TYPES = { '.js': 'application/javascript', '.json': 'application/json', '.html': 'text/html' };

function filesUnder(dir) {
  return fs.readdirSync(dir, { withFileTypes: true }).flatMap((e) =>
    e.isDirectory() ? filesUnder(path.join(dir, e.name)) : [path.join(dir, e.name)]).sort();
}

function documentOf(file) {
  const id = path.relative(source, file).slice(0, -'.json'.length).split(path.sep).join('/');
  const doc = { _id: id, ...JSON.parse(fs.readFileSync(file, 'utf8')) };
  const dir = file.slice(0, -'.json'.length);
  if (fs.existsSync(dir) && fs.statSync(dir).isDirectory()) {
    doc._attachments = {};
    for (const att of filesUnder(dir)) {
      doc._attachments[path.relative(dir, att).split(path.sep).join('/')] = {
        content_type: TYPES[path.extname(att)] || 'application/octet-stream',
        data: fs.readFileSync(att).toString('base64'),
      };
    }
  }
  const hash = crypto.createHash('md5').update(JSON.stringify(doc)).digest('hex');
  return { ...doc, _rev: '1-' + hash, _revisions: { start: 1, ids: [hash] } };
}

// A zip of deflated entries (local headers, central directory, end record), without extras.
function crc32(buf) {
  let crc = ~0;
  for (const byte of buf) {
    crc ^= byte;
    for (let k = 0; k < 8; k++) crc = (crc >>> 1) ^ (0xedb88320 & -(crc & 1));
  }
  return ~crc >>> 0;
}

function zip(entries) {
  const locals = [];
  const centrals = [];
  let offset = 0;
  for (const { name, data } of entries) {
    const nameBuf = Buffer.from(name, 'utf8');
    const packed = zlib.deflateRawSync(data);
    const fields = Buffer.alloc(26);
    fields.writeUInt16LE(20, 0); // version needed
    fields.writeUInt16LE(0x0800, 2); // UTF-8 names
    fields.writeUInt16LE(8, 4); // deflate
    fields.writeUInt32LE(0x00210000, 6); // 1980-01-01 00:00, so the zip is the same on every build
    fields.writeUInt32LE(crc32(data), 10);
    fields.writeUInt32LE(packed.length, 14);
    fields.writeUInt32LE(data.length, 18);
    fields.writeUInt16LE(nameBuf.length, 22);
    fields.writeUInt16LE(0, 24);
    const local = Buffer.concat([Buffer.from([0x50, 0x4b, 0x03, 0x04]), fields, nameBuf, packed]);
    const central = Buffer.alloc(46);
    central.writeUInt32LE(0x02014b50, 0);
    central.writeUInt16LE(20, 4); // version made by
    fields.copy(central, 6, 0, 26);
    central.writeUInt32LE(offset, 42);
    centrals.push(Buffer.concat([central, nameBuf]));
    locals.push(local);
    offset += local.length;
  }
  const directory = Buffer.concat(centrals);
  const end = Buffer.alloc(22);
  end.writeUInt32LE(0x06054b50, 0);
  end.writeUInt16LE(entries.length, 8);
  end.writeUInt16LE(entries.length, 10);
  end.writeUInt32LE(directory.length, 12);
  end.writeUInt32LE(offset, 16);
  return Buffer.concat([...locals, directory, end]);
}

// Documents: the .json files of the folder and its subfolders, except within attachment folders.
function documentsUnder(dir) {
  return fs.readdirSync(dir, { withFileTypes: true }).sort((a, b) => (a.name < b.name ? -1 : 1)).flatMap((e) => {
    const file = path.join(dir, e.name);
    if (!e.isDirectory()) return e.name.endsWith('.json') ? [documentOf(file)] : [];
    return fs.existsSync(file + '.json') ? [] : documentsUnder(file);
  });
}

const docs = documentsUnder(source);
fs.writeFileSync(target, zip(docs.map((doc) => ({
  name: doc._id + '.json',
  data: Buffer.from(JSON.stringify(doc, null, 1)),
}))));
console.log(`${target}: ${docs.map((d) => d._id).join(', ')}`);
