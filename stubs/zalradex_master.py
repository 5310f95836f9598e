#!/usr/bin/env python3
# Stand-in for the ZalraDex USB master (IQ-Link) with one device behind it, for development and tests.
#
# It opens its own pseudo-terminal, links the terminal's name to --port (default /tmp/zalradex/port) and
# answers the master's serial protocol from real state: master parameters,
# port mode and state, process data, ISDU read/write with IO-Link error codes, events, data storage
# parameters, system commands, device-ID switch, boot mode, BLOB channel and firmware activation.
# The device (identity, ISDU variables, process data lengths) comes from an IODD 1.1 file (--iodd).
# The program reaches it with -Dcomport=<port>. Control commands: see stubs/README.md or --help.
# Python 3 standard library only.
import argparse
import collections
import errno
import json
import os
import re
import select
import signal
import socket
import struct
import sys
import termios
import threading
import time
import tty
import xml.etree.ElementTree as ET

HERE = os.path.dirname(os.path.abspath(__file__))
XSI_TYPE = '{http://www.w3.org/2001/XMLSchema-instance}type'
UNLOCK_SEQUENCE = [0x50, 0x51, 0x52, 0x51, 0x51, 0x51, 0x51, 0x52, 0x51]
STATES = ['INACTIVE', 'DO', 'DI', 'CHECK_FAULT', 'PREOPERATE', 'OPERATE']

# ISDU error codes (IO-Link)
E_NOT_NOW, E_INDEX, E_SUBINDEX, E_ACCESS = 0x8020, 0x8011, 0x8012, 0x8023
E_RANGE, E_OVERRUN, E_UNDERRUN, E_FUNCTION, E_SEQUENCE = 0x8030, 0x8033, 0x8034, 0x8035, 0x8036
E_COLLISION, E_INCONSISTENT = 0x8040, 0x8041
# Master error codes (payload of an error frame on channel 0x00): chosen here
M_CHECKSUM, M_UNKNOWN, M_BAD_DATA, M_READ_ONLY = 0x0001, 0x0002, 0x0003, 0x0004

# Master parameter ids (IqProtocol.Parameter)
P_OPERATION_MODE, P_SW_VERSION, P_SERIAL, P_MASTER_IDENT, P_CLIENT_IDENT = 0x01, 0x03, 0x05, 0x08, 0x09
P_REVISION_ID, P_INSPECTION, P_CFG_VENDOR, P_CFG_DEVICE = 0x2F, 0x30, 0x31, 0x32
P_VENDOR_ID, P_DEVICE_ID, P_DS_ACTIVE, P_DS_DOWNLOAD, P_DS_UPLOAD = 0x33, 0x34, 0x3C, 0x3D, 0x3E
PARAM_LENGTHS = {P_OPERATION_MODE: 1, P_CLIENT_IDENT: 1, P_INSPECTION: 1, P_CFG_VENDOR: 2, P_CFG_DEVICE: 3,
                 P_DS_ACTIVE: 1, P_DS_DOWNLOAD: 1, P_DS_UPLOAD: 1}
PARAMS_READ_ONLY = {P_SW_VERSION, P_SERIAL, P_MASTER_IDENT, P_REVISION_ID, P_VENDOR_ID, P_DEVICE_ID}
TYPE_COMPATIBILITY = 0x01

# BLOB channel (index 0x0032): header = function << 4 | flags; COMMAND flags = blob.Command codes
B_INFO, B_SEGMENT, B_LAST, B_CRC, B_COMMAND = 0x1, 0x2, 0x3, 0x4, 0xF
C_START, C_FINISH, C_ABORT = 0x1, 0x2, 0x3
BLOB_MAX_SIZE, BLOB_SEGMENT = 0x100000, 200  # INFO(write): max size, segment size incl. the header byte
FIRMWARE_BLOB = 1
SPECIAL = (0x0000, 0x000D, 0x0028, 0x0029, 0x0031, 0x0032, 0x43BF)  # ISDU objects served from state, not stored

# IO-Link standard variables, used where the standard definitions file lacks them (same form as an IODD).
STD_VARIABLES = '''<VariableCollection>
<Variable id="V_SystemCommand" index="2" accessRights="wo"><Datatype type="UIntegerT" bitLength="8"/></Variable>
<Variable id="V_ProfileCharacteristic" index="13" accessRights="ro"><Datatype type="ArrayT" count="32">
 <SimpleDatatype type="UIntegerT" bitLength="16"/></Datatype></Variable>
<Variable id="V_DeviceAccessLocks" index="12" accessRights="rw"><Datatype type="RecordT" bitLength="16">
 <RecordItem subindex="1" bitOffset="0"><SimpleDatatype type="BooleanT"/></RecordItem>
 <RecordItem subindex="2" bitOffset="1"><SimpleDatatype type="BooleanT"/></RecordItem>
 <RecordItem subindex="3" bitOffset="2"><SimpleDatatype type="BooleanT"/></RecordItem>
 <RecordItem subindex="4" bitOffset="3"><SimpleDatatype type="BooleanT"/></RecordItem></Datatype></Variable>
<Variable id="V_VendorName" index="16" accessRights="ro"><Datatype type="StringT" fixedLength="64"/></Variable>
<Variable id="V_VendorText" index="17" accessRights="ro"><Datatype type="StringT" fixedLength="64"/></Variable>
<Variable id="V_ProductName" index="18" accessRights="ro"><Datatype type="StringT" fixedLength="64"/></Variable>
<Variable id="V_ProductID" index="19" accessRights="ro"><Datatype type="StringT" fixedLength="64"/></Variable>
<Variable id="V_ProductText" index="20" accessRights="ro"><Datatype type="StringT" fixedLength="64"/></Variable>
<Variable id="V_SerialNumber" index="21" accessRights="ro"><Datatype type="StringT" fixedLength="16"/></Variable>
<Variable id="V_HardwareRevision" index="22" accessRights="ro"><Datatype type="StringT" fixedLength="64"/></Variable>
<Variable id="V_FirmwareRevision" index="23" accessRights="ro"><Datatype type="StringT" fixedLength="64"/></Variable>
<Variable id="V_ApplicationSpecificTag" index="24" accessRights="rw"><Datatype type="StringT" fixedLength="32"/></Variable>
<Variable id="V_FunctionTag" index="25" accessRights="rw"><Datatype type="StringT" fixedLength="32"/></Variable>
<Variable id="V_LocationTag" index="26" accessRights="rw"><Datatype type="StringT" fixedLength="32"/></Variable>
<Variable id="V_ErrorCount" index="32" accessRights="ro"><Datatype type="UIntegerT" bitLength="16"/></Variable>
<Variable id="V_DeviceStatus" index="36" accessRights="ro"><Datatype type="UIntegerT" bitLength="8"/></Variable>
<Variable id="V_DetailedDeviceStatus" index="37" accessRights="ro"><Datatype type="ArrayT" count="1">
 <SimpleDatatype type="OctetStringT" fixedLength="3"/></Datatype></Variable>
<Variable id="V_ProcessDataInput" index="40" accessRights="ro"><Datatype type="ProcessDataInUnionT"/></Variable>
<Variable id="V_ProcessDataOutput" index="41" accessRights="ro"><Datatype type="ProcessDataOutUnionT"/></Variable>
<Variable id="V_FwPassword" index="17341" accessRights="wo"><Datatype type="StringT" fixedLength="32"/></Variable>
<Variable id="V_FwHardwareIdKey" index="17342" accessRights="ro"><Datatype type="StringT" fixedLength="64"/></Variable>
</VariableCollection>'''
# Standard variables every simulated device has, whether its IODD references them or not.
ALWAYS = ['V_SystemCommand', 'V_VendorName', 'V_VendorText', 'V_ProductName', 'V_ProductID', 'V_ProductText',
          'V_SerialNumber', 'V_HardwareRevision', 'V_FirmwareRevision', 'V_ApplicationSpecificTag',
          'V_DeviceStatus', 'V_ProcessDataInput', 'V_ProcessDataOutput', 'V_FwPassword', 'V_FwHardwareIdKey']


class IsduError(Exception):
    def __init__(self, code):
        super().__init__('ISDU error 0x%04X' % code)
        self.code = code


class MasterError(Exception):
    def __init__(self, code):
        super().__init__('master error 0x%04X' % code)
        self.code = code


def ck6(ch, cmd, data):
    """6-bit checksum of a frame (device.md 2.1)."""
    b = 0x52 ^ (ch & 0xC0) ^ cmd
    for d in data:
        b ^= d
    bit = lambda i: (b >> i) & 1
    return (((bit(7) ^ bit(5) ^ bit(3) ^ bit(1)) << 5) | ((bit(6) ^ bit(4) ^ bit(2) ^ bit(0)) << 4) |
            ((bit(7) ^ bit(6)) << 3) | ((bit(5) ^ bit(4)) << 2) | ((bit(3) ^ bit(2)) << 1) | (bit(1) ^ bit(0)))


def crc32k(data, state=0):
    """CRC-32K (reflected 0xEB31D82E), chained: the result is the next call's state; seed 0, the register starts all ones."""
    crc = ~state & 0xFFFFFFFF
    for x in data:
        crc ^= x
        for _ in range(8):
            crc = (crc >> 1) ^ (0xEB31D82E if crc & 1 else 0)
    return ~crc & 0xFFFFFFFF


# ---------------------------------------------------------------------------------------------------------
# IODD datatypes and value coding (IO-Link: big-endian, records packed by bitOffset counted from the end)
# ---------------------------------------------------------------------------------------------------------
def number(text):
    t = str(text).strip().lower()
    if t in ('true', 'false'):
        return int(t == 'true')
    try:
        return int(t, 0)
    except ValueError:
        return float(t)


def nbytes(dt):
    return 1 if dt['t'] == 'BooleanT' else (dt['bits'] + 7) // 8


def encode(dt, text):
    """Standalone encoding of an IODD value text."""
    t, n = dt['t'], nbytes(dt)
    if t == 'StringT':
        return text.encode('ascii' if dt.get('enc', '').upper() == 'ASCII' else 'utf-8', 'replace')[:dt['len']]
    if t in ('RecordT', 'ArrayT') or not text.strip():
        return bytes(n)
    if t == 'OctetStringT':
        return bytes.fromhex(re.sub(r'0x|[^0-9a-f]', '', text.lower()))[:n].ljust(n, b'\0')
    if t == 'Float32T':
        return struct.pack('>f', float(text))
    v = int(number(text))
    if t == 'BooleanT':
        return b'\xff' if v else b'\0'
    return (v & ((1 << 8 * n) - 1)).to_bytes(n, 'big')


def decode(dt, b):
    """Numeric value of a standalone encoding, for range checks; None for strings and composites."""
    t = dt['t']
    if t == 'Float32T':
        return struct.unpack('>f', b)[0]
    if t not in ('BooleanT', 'UIntegerT', 'IntegerT', 'TimeT', 'TimeSpanT'):
        return None
    v = int.from_bytes(b, 'big')
    if t == 'BooleanT':
        return int(v != 0)
    if t == 'IntegerT' and b and v >= 1 << (8 * len(b) - 1):
        v -= 1 << 8 * len(b)
    return v


def check_range(dt, b):
    v = decode(dt, b) if dt['allowed'] else None
    if v is not None and not any(v == a[0] if len(a) == 1 else a[0] <= v <= a[1] for a in dt['allowed']):
        raise IsduError(E_RANGE)


def item_get(dt, rec, sub):
    off, it, _ = dt['items'][sub]
    v = (int.from_bytes(rec, 'big') >> off) & ((1 << it['bits']) - 1)
    if it['t'] == 'BooleanT':
        return b'\xff' if v else b'\0'
    return v.to_bytes(nbytes(it), 'big')


def item_set(dt, rec, sub, b):
    off, it, _ = dt['items'][sub]
    if it['t'] in ('StringT', 'OctetStringT'):
        b = b.ljust(it['len'], b'\0')
    mask = (1 << it['bits']) - 1
    v = (1 if any(b) else 0) if it['t'] == 'BooleanT' else int.from_bytes(b, 'big') & mask
    r = (int.from_bytes(rec, 'big') & ~(mask << off)) | (v << off)
    return r.to_bytes(len(rec), 'big')


def check_length(dt, b):
    n = dt['len'] if dt['t'] == 'StringT' else nbytes(dt)
    if len(b) > n:
        raise IsduError(E_OVERRUN)
    if len(b) < n and dt['t'] != 'StringT':
        raise IsduError(E_UNDERRUN)


class Var:
    """One ISDU object of the device: index, access rights, datatype, default and current value."""

    def __init__(self, name, index, access, dt, default):
        self.name, self.index, self.access, self.dt = name, index, access, dt
        self.default = self.value = default

    def read(self, sub, value):
        if self.access == 'wo':
            raise IsduError(E_ACCESS)
        if sub == 0:
            return value
        if sub not in self.dt.get('items', {}):
            raise IsduError(E_SUBINDEX)
        return item_get(self.dt, value, sub)

    def write(self, sub, data, value):
        """Checks a write and returns the new value."""
        if self.access == 'ro':
            raise IsduError(E_ACCESS)
        items = self.dt.get('items', {})
        if sub == 0:
            check_length(self.dt, data)
            check_range(self.dt, data)
            for s in items:
                check_range(items[s][1], item_get(self.dt, data, s))
            return data
        if sub not in items:
            raise IsduError(E_SUBINDEX)
        if items[sub][2] == 'ro':
            raise IsduError(E_ACCESS)
        check_length(items[sub][1], data)
        check_range(items[sub][1], data)
        return item_set(self.dt, value, sub, data)

    def text(self, value):
        return value.rstrip(b'\0').decode('utf-8', 'replace') if self.dt['t'] == 'StringT' else value.hex()


class Iodd:
    """What the simulator takes from an IODD 1.1 file (and the standard definitions)."""

    def __init__(self, path, std_path):
        root = strip_namespaces(ET.parse(path).getroot())
        self.types = {d.get('id'): d for d in root.iter('Datatype') if d.get('id')}
        std = {}
        for src in [ET.fromstring(STD_VARIABLES)] + ([strip_namespaces(ET.parse(std_path).getroot())]
                                                      if std_path and os.path.exists(std_path) else []):
            std.update({v.get('id'): v for v in src.iter('Variable')})
            self.types.update({d.get('id'): d for d in src.iter('Datatype') if d.get('id')})
        texts = {}
        for t in root.iter('Text'):
            texts.setdefault(t.get('id'), t.get('value', ''))
        text = lambda el: texts.get(el.get('textId'), '') if el is not None else ''
        ident = root.find('.//DeviceIdentity')
        self.vendor_id, self.device_id = int(ident.get('vendorId')), int(ident.get('deviceId'))
        variant = ident.find('.//DeviceVariant')
        variant = variant if variant is not None else ET.Element('DeviceVariant')
        self.product_id = variant.get('productId', '')
        derived = {'V_VendorName': ident.get('vendorName', ''), 'V_VendorText': text(ident.find('VendorText')),
                   'V_ProductName': text(variant.find('Name')) or text(ident.find('DeviceName')),
                   'V_ProductID': self.product_id, 'V_ProductText': text(variant.find('Description')),
                   'V_SerialNumber': 'SIM000001', 'V_HardwareRevision': '1.0', 'V_FirmwareRevision': 'V1.0.0',
                   'V_ApplicationSpecificTag': '***', 'V_FwHardwareIdKey': re.sub(r'\W', '', self.product_id)}
        self.vars = {}
        refs = {r.get('id'): r for r in root.iter('StdVariableRef')}
        for name in ALWAYS + [n for n in refs if n not in ALWAYS]:
            if name not in std:
                print('zalradex: no standard definition for %s, skipped' % name, file=sys.stderr)
                continue
            self.add(std[name], refs.get(name), derived.get(name))
        for v in root.iter('Variable'):
            self.add(v, None, None)
        pd = root.find('.//ProcessDataCollection/ProcessData')
        bits = lambda tag: int(pd.find(tag).get('bitLength', 0)) if pd is not None and pd.find(tag) is not None else 0
        self.pdin_bits, self.pdout_bits = bits('ProcessDataIn'), bits('ProcessDataOut')
        phys = root.find('.//PhysicalLayer')
        phys = phys if phys is not None else ET.Element('PhysicalLayer')
        self.min_cycle_us = int(phys.get('minCycleTime', 2300))
        self.sio = phys.get('sioSupported', 'false') == 'true'
        self.mseq = int(phys.get('mSequenceCapability', 0))
        comm = root.find('CommNetworkProfile')
        revs = [v for k, v in (comm.attrib.items() if comm is not None else []) if k.endswith('Revision')]
        self.revision = 0x10 if revs and revs[0].startswith('V1.0') else 0x11
        self.buttons = {a[0] for a in allowed(refs.get('V_SystemCommand', ET.Element('x'))) if len(a) == 1}
        features = root.find('.//Features')
        self.profiles = [int(p) for p in (features.get('profileCharacteristic', '') if features is not None
                                          else '').split()] or [0x0030, 0x0031, 0x4000]

    def datatype(self, holder):
        for tag in ('Datatype', 'SimpleDatatype'):
            if holder.find(tag) is not None:
                return self.dt(holder.find(tag))
        ref = holder.find('DatatypeRef')
        if ref is not None and ref.get('datatypeId') in self.types:
            return self.dt(self.types[ref.get('datatypeId')])
        return None

    def dt(self, el):
        t = (el.get(XSI_TYPE) or el.get('type') or '').split(':')[-1]
        d = {'t': t, 'allowed': allowed(el), 'bits': 0}
        if t in ('UIntegerT', 'IntegerT'):
            d['bits'] = int(el.get('bitLength', 8))
        elif t in ('BooleanT', 'Float32T', 'TimeT', 'TimeSpanT'):
            d['bits'] = {'BooleanT': 1, 'Float32T': 32}.get(t, 64)
        elif t in ('StringT', 'OctetStringT'):
            d['len'], d['enc'] = int(el.get('fixedLength', 0)), el.get('encoding', 'UTF-8')
            d['bits'] = 8 * d['len']
        elif t == 'RecordT':
            d['bits'] = int(el.get('bitLength', 0))
            d['items'] = {int(ri.get('subindex')): (int(ri.get('bitOffset', 0)), self.datatype(ri),
                                                    ri.get('accessRightRestriction'))
                          for ri in el.findall('RecordItem') if self.datatype(ri)}
        elif t == 'ArrayT' and self.datatype(el):
            d = resize(d, int(el.get('count', 1)), self.datatype(el))
        return d

    def add(self, el, ref, derived):
        """Adds a Variable (or a standard one referenced by ref, whose attributes and restrictions win)."""
        dt = self.datatype(el)
        if dt is None or el.get('index') is None:
            print('zalradex: cannot read the datatype of %s, skipped' % el.get('id'), file=sys.stderr)
            return
        src = ref if ref is not None else el
        if ref is not None and allowed(ref):
            dt = dict(dt, allowed=allowed(ref))
        if ref is not None and ref.get('fixedLengthRestriction'):
            n = int(ref.get('fixedLengthRestriction'))
            if dt['t'] in ('StringT', 'OctetStringT'):
                dt = dict(dt, len=n, bits=8 * n)
            elif dt['t'] == 'ArrayT':
                dt = resize(dt, n, dt['items'][1][1])
        try:
            value = encode(dt, src.get('defaultValue', derived or ''))
        except ValueError:
            print('zalradex: bad defaultValue of %s, zeros used' % el.get('id'), file=sys.stderr)
            value = bytes(nbytes(dt))
        for info in list(src.iter('RecordItemInfo')) + list(src.iter('StdRecordItemRef')):
            sub = int(info.get('subindex'))
            if info.get('defaultValue') is not None and sub in dt.get('items', {}):
                value = item_set(dt, value, sub, encode(dt['items'][sub][1], info.get('defaultValue')))
        self.vars[int(el.get('index'))] = Var(el.get('id'), int(el.get('index')), el.get('accessRights', 'rw'),
                                              dt, value)


def resize(dt, count, element):
    """An ArrayT of count elements: element i (subindex i + 1) packed from the front."""
    return dict(dt, count=count, bits=count * element['bits'],
                items={i + 1: ((count - 1 - i) * element['bits'], element, None) for i in range(count)})


def strip_namespaces(root):
    for el in root.iter():
        if isinstance(el.tag, str) and '}' in el.tag:
            el.tag = el.tag.split('}', 1)[1]
    return root


def allowed(el):
    out = [(number(s.get('value')),) for s in el.findall('SingleValue') + el.findall('StdSingleValueRef')]
    return out + [(number(r.get('lowerValue')), number(r.get('upperValue')))
                  for r in el.findall('ValueRange') + el.findall('StdValueRangeRef')]


def cycle_time_code(us):
    if us <= 6300:
        return us // 100
    if us <= 31600:
        return 0x40 | (us - 6400) // 400
    return 0x80 | min(63, (us - 32000) // 1600)


# ---------------------------------------------------------------------------------------------------------
# The master with one device on its port
# ---------------------------------------------------------------------------------------------------------
class Master:
    def __init__(self, iodd, args):
        self.iodd, self.args = iodd, args
        self.lock = threading.RLock()
        self.compatible = [int(x, 0) for x in args.compatible.split(',')] if args.compatible \
            else [iodd.device_id, iodd.device_id + 1]
        self.profiles = [int(x, 0) for x in args.profiles.split(',') if x] if args.profiles else iodd.profiles
        self.password = args.password or ''  # empty: the unlock needs no password
        self.limit = [int(x, 0) for x in re.split(r'<=|\.', args.limit)] if args.limit else None
        if args.hwkey:
            self.iodd.vars[0x43BE].default = self.iodd.vars[0x43BE].value = args.hwkey.encode()
        serial = bytes(2) + (20240115).to_bytes(8, 'big') + bytes(14)
        self.params = {P_OPERATION_MODE: b'\x01', P_SW_VERSION: bytes([2, 1, 0, 0]), P_SERIAL: serial,
                       P_MASTER_IDENT: b'\x02', P_CLIENT_IDENT: b'\x00', P_INSPECTION: b'\x00',
                       P_CFG_VENDOR: bytes(2), P_CFG_DEVICE: bytes(3),
                       P_DS_ACTIVE: b'\x01', P_DS_DOWNLOAD: b'\x00', P_DS_UPLOAD: b'\x00'}
        self.mode, self.plugged, self.silent, self.quit = 0, True, False, False
        self.check_fault, self.preop_until, self.t0 = False, 0.0, time.monotonic()
        self.pd_valid, self.pdout, self.pdin_fixed = False, b'', None
        self.events = collections.deque()
        self.od_busy_until = self.pd_busy_until = 0.0
        self.write_result, self.read_result = b'\x00', b'\x00'
        self.ds_stored = False
        self.slots = {}  # BLOB id (> 0) -> content last written
        self.power_on()

    def power_on(self):
        """Device power-up: volatile device state back to its start."""
        self.device_id = self.iodd.device_id
        self.boot, self.firmware_image, self.blob, self.unlock, self.block = 0, None, None, [], None

    # --- port ---------------------------------------------------------------------------------------------
    def state(self):
        if self.mode in (1, 2):
            return self.mode
        if self.mode == 0 or not self.plugged:
            return 0
        if self.check_fault:
            return 3
        return 4 if self.mode == 4 or time.monotonic() < self.preop_until else 5

    def start_device(self, preoperate_s=0.0):
        """The master's start-up of the port: inspection (device-ID switch), then PREOPERATE/OPERATE."""
        self.pd_valid, self.check_fault = False, False
        self.preop_until = time.monotonic() + preoperate_s
        if self.params[P_INSPECTION][0] == TYPE_COMPATIBILITY:
            vendor = int.from_bytes(self.params[P_CFG_VENDOR], 'big')
            device = int.from_bytes(self.params[P_CFG_DEVICE], 'big')
            if vendor != self.iodd.vendor_id or device not in self.compatible:
                self.check_fault = True
            else:
                self.device_id = device

    def pdin(self):
        n = (self.iodd.pdin_bits + 7) // 8
        if self.pdin_fixed is not None:
            return self.pdin_fixed
        count = int((time.monotonic() - self.t0) * 10)  # counts up every 100 ms
        return (count & ((1 << self.iodd.pdin_bits) - 1)).to_bytes(n, 'big') if n else b''

    def status(self):
        s, now = self.state(), time.monotonic()
        b = s | (0 if self.pd_valid and s == 5 else 0x08) | (0 if s == 5 else 0x10) | (0x20 if self.events else 0)
        b |= (0x40 if now < self.od_busy_until else 0) | (0x80 if now < self.pd_busy_until else 0)
        return bytes([b]) + (self.pdin() if s == 5 else b'')

    # --- frames -------------------------------------------------------------------------------------------
    def handle(self, frame):
        """One request frame [LEN][CH|CK][CMD][DATA] -> the reply frame."""
        ch, cmd, data = frame[1] & 0xC0, frame[2], bytes(frame[3:])
        if frame[1] & 0x3F != ck6(ch, cmd, data):
            return error_frame(cmd, M_CHECKSUM)
        handler = {0x11: self.write_param, 0x12: self.read_param, 0x21: self.set_mode, 0x22: lambda d: self.status(),
                   0x23: self.set_pdout, 0x24: self.start_isdu_write, 0x25: lambda d: self.write_result,
                   0x26: self.start_isdu_read, 0x27: lambda d: self.read_result, 0x28: self.read_event}.get(cmd)
        if ch != 0x40 or handler is None:
            return error_frame(cmd, M_UNKNOWN)
        try:
            payload = handler(data) or b''
        except MasterError as e:
            return error_frame(cmd, e.code)
        return bytes([len(payload) + 2, 0x40 | ck6(0x40, cmd | 0x80, payload), cmd | 0x80]) + payload

    def write_param(self, data):
        if not data:
            raise MasterError(M_BAD_DATA)
        pid, value = data[0], data[1:]
        if pid in PARAMS_READ_ONLY:
            raise MasterError(M_READ_ONLY)
        if pid in PARAM_LENGTHS and len(value) != PARAM_LENGTHS[pid]:
            raise MasterError(M_BAD_DATA)
        if pid == P_DS_ACTIVE and value[0] == 0x02:  # clear the data storage content
            self.ds_stored = False
        else:
            self.params[pid] = value

    def read_param(self, data):
        if len(data) != 1:
            raise MasterError(M_BAD_DATA)
        pid, on = data[0], self.plugged
        if pid == P_REVISION_ID:
            return bytes([self.iodd.revision if on else 0])
        if pid == P_VENDOR_ID:
            return (self.iodd.vendor_id if on else 0).to_bytes(2, 'big')
        if pid == P_DEVICE_ID:
            return (self.device_id if on else 0).to_bytes(3, 'big')
        return self.params.get(pid, b'\x00')

    def set_mode(self, data):
        if len(data) != 1 or data[0] > 5:
            raise MasterError(M_BAD_DATA)
        self.mode, self.pd_valid = data[0], False
        if self.mode in (3, 4, 5):
            self.start_device()

    def set_pdout(self, data):
        self.pdout = data
        self.pd_busy_until = time.monotonic() + 0.02

    def read_event(self, data):
        return bytes(self.events.popleft()) if self.events else bytes(3)

    def start_isdu_write(self, data):
        if len(data) < 3:
            raise MasterError(M_BAD_DATA)
        index, sub, value = data[0] | data[1] << 8, data[2], data[3:]
        if index == 0 and sub == 1 and value in (b'\x98', b'\x99'):  # MasterCommand: PD out valid / invalid
            self.pd_valid = value == b'\x98' and self.state() == 5
            self.pd_busy_until = time.monotonic() + 0.02
            return
        self.write_result = self.isdu(lambda: self.isdu_write(index, sub, value) or b'')
        self.od_busy_until = time.monotonic() + 0.02

    def start_isdu_read(self, data):
        if len(data) != 3:
            raise MasterError(M_BAD_DATA)
        self.read_result = self.isdu(lambda: self.isdu_read(data[0] | data[1] << 8, data[2]))
        self.od_busy_until = time.monotonic() + 0.02

    def isdu(self, operation):
        try:
            if self.state() not in (3, 4, 5):
                raise IsduError(E_NOT_NOW)  # no device communication on this port
            return b'\x00' + operation()
        except IsduError as e:
            return e.code.to_bytes(2, 'big')

    # --- the device's ISDU objects ------------------------------------------------------------------------
    def isdu_read(self, index, sub):
        special = {0x0000: self.direct_page, 0x000D: lambda: b''.join(p.to_bytes(2, 'big') for p in self.profiles),
                   0x0028: self.pdin, 0x0029: lambda: self.pdout, 0x0032: self.blob_read,
                   0x0031: lambda: (self.blob['id'] if self.blob else 0).to_bytes(2, 'big', signed=True),
                   0x43BF: lambda: bytes([self.boot])}
        if index in special:
            value = special[index]()
            if sub == 0:
                return value
            size = 2 if index == 0x000D else 1
            if index in (0x0000, 0x000D) and sub <= len(value) // size:
                return value[(sub - 1) * size:sub * size]
            raise IsduError(E_SUBINDEX)
        var = self.var(index)
        return var.read(sub, self.block.get(index, var.value) if self.block is not None else var.value)

    def isdu_write(self, index, sub, value):
        if index == 0x0002:
            if sub != 0:
                raise IsduError(E_SUBINDEX)
            check_length(self.iodd.vars[2].dt, value)
            return self.system_command(value[0])
        if index == 0x0032:
            if sub != 0:
                raise IsduError(E_SUBINDEX)
            return self.blob_write(value)
        if index in SPECIAL:
            raise IsduError(E_ACCESS)
        var = self.var(index)
        if self.block is not None:  # block parameterization: kept until DOWNLOAD_END/STORE
            self.block[index] = var.write(sub, value, self.block.get(index, var.value))
        elif self.collides({index: var.write(sub, value, var.value)}):
            raise IsduError(E_COLLISION)
        else:
            var.value = var.write(sub, value, var.value)

    def collides(self, values):
        """The plausibility rule (--limit): the value at one index must not exceed a record item of another."""
        if not self.limit or not {self.limit[0], self.limit[1]} <= self.iodd.vars.keys():
            return False
        (a, b), sub = (self.iodd.vars[i] for i in self.limit[:2]), self.limit[2]
        record = values.get(b.index, b.value)
        return decode(a.dt, values.get(a.index, a.value)) > decode(b.dt['items'][sub][1], item_get(b.dt, record, sub))

    def var(self, index):
        if index not in self.iodd.vars:
            raise IsduError(E_INDEX)
        return self.iodd.vars[index]

    def direct_page(self):
        """Direct parameter page 1 (16 bytes) from the identity."""
        pd = lambda bits: (0x80 | ((bits + 7) // 8 - 1) if bits > 16 else bits) | (0x40 if self.iodd.sio else 0)
        cycle = cycle_time_code(self.iodd.min_cycle_us)
        return (bytes([0, cycle, cycle, self.iodd.mseq, self.iodd.revision, pd(self.iodd.pdin_bits),
                       pd(self.iodd.pdout_bits)]) + self.iodd.vendor_id.to_bytes(2, 'big')
                + self.device_id.to_bytes(3, 'big') + bytes(4))

    def system_command(self, cmd):
        if cmd in (0x50, 0x51, 0x52):  # boot-mode unlock: exactly UNLOCK_SEQUENCE, each 0x50 starts over
            self.unlock = [cmd] if cmd == 0x50 else self.unlock + [cmd]
            if self.unlock != UNLOCK_SEQUENCE[:len(self.unlock)]:
                self.unlock = []
            elif len(self.unlock) == len(UNLOCK_SEQUENCE):
                self.unlock = []
                given = self.iodd.vars[0x43BD].value.rstrip(b'\0 ').decode('utf-8', 'replace')
                if not self.password or given == self.password:
                    self.boot = 1
            return
        self.unlock = []
        if cmd in (0x01, 0x02):  # UPLOAD_START / UPLOAD_END: nothing to do for the device
            return
        if cmd == 0x03:  # DOWNLOAD_START
            self.block = {}
        elif cmd in (0x04, 0x05):  # DOWNLOAD_END / DOWNLOAD_STORE
            if self.collides(self.block or {}):
                self.block = None
                raise IsduError(E_INCONSISTENT)
            for index, value in (self.block or {}).items():
                self.iodd.vars[index].value = value
            self.block = None
            if cmd == 0x05 and self.params[P_DS_ACTIVE] != b'\x01':
                self.ds_stored = True
                self.events.append((0x54, 0xFF, 0x91))  # device notification DS upload request
        elif cmd == 0x06:  # BREAK
            self.block = None
        elif cmd == 0x53:  # BM_ACTIVATE
            if not self.boot or self.firmware_image is None:
                raise IsduError(E_SEQUENCE)
            var = self.iodd.vars[0x0017]
            text = re.match(rb'[\x20-\x7e]*', self.firmware_image).group()[:var.dt['len']]
            var.value = text or ('CRC-%08X' % crc32k(self.firmware_image)).encode()
            self.boot, self.firmware_image = 0, None
            self.start_device(0.3)
        elif cmd == 0x80:  # DEVICE_RESET: leaves boot mode, keeps the firmware, drops a pending image
            self.boot, self.firmware_image, self.blob = 0, None, None
            self.start_device(0.3)
        elif cmd == 0x81:  # APPLICATION_RESET
            self.start_device(0.3)
        elif cmd == 0x82:  # RESTORE_FACTORY_SETTINGS: IODD defaults (the firmware revision stays)
            for var in self.iodd.vars.values():
                if var.index != 0x0017:
                    var.value = var.default
        elif cmd not in self.iodd.buttons:
            raise IsduError(E_FUNCTION)

    # --- BLOB channel (index 0x0032) ----------------------------------------------------------------------
    def blob_write(self, block):
        if not block:
            raise IsduError(E_UNDERRUN)
        func, flags, payload, b = block[0] >> 4, block[0] & 0xF, bytes(block[1:]), self.blob
        if func == B_COMMAND and flags == C_START:
            check_length({'t': 'IntegerT', 'bits': 16}, payload)
            bid = int.from_bytes(payload, 'big', signed=True)  # +n stores into slot n, -n reads slot n back
            if bid == 0:
                raise IsduError(E_RANGE)
            self.blob = {'id': bid, 'data': bytearray(), 'n': 0, 'last': False, 'crc': False, 'out': None}
            if bid < 0:  # read back what was last written to +id
                data, g = self.slots.get(-bid, b''), BLOB_SEGMENT - 1
                chunks = [data[i:i + g] for i in range(0, len(data), g)] or [b'']
                self.blob['out'] = collections.deque(
                    [bytes([B_INFO << 4]) + len(data).to_bytes(4, 'big')]
                    + [bytes([(B_LAST << 4) if i == len(chunks) - 1 else (B_SEGMENT << 4 | i % 16)]) + c
                       for i, c in enumerate(chunks)] + [bytes([B_CRC << 4]) + crc32k(data).to_bytes(4, 'big')])
        elif func == B_COMMAND and flags == C_FINISH:
            if b is None or (b['id'] > 0 and not b['crc']):
                raise IsduError(E_SEQUENCE)
            if b['id'] > 0:
                self.slots[b['id']] = bytes(b['data'])
                if b['id'] == FIRMWARE_BLOB:
                    self.firmware_image = bytes(b['data'])
            self.blob = None
        elif func == B_COMMAND and flags == C_ABORT:
            self.blob = None
        elif func in (B_SEGMENT, B_LAST):
            if b is None or b['id'] < 0 or b['last']:
                raise IsduError(E_SEQUENCE)
            if len(payload) > BLOB_SEGMENT - 1 or len(b['data']) + len(payload) > BLOB_MAX_SIZE:
                raise IsduError(E_OVERRUN)
            if func == B_SEGMENT and flags != b['n'] % 16:
                raise IsduError(E_RANGE)  # wrong segment counter
            b['data'] += payload
            b['n'], b['last'] = b['n'] + 1, func == B_LAST
        elif func == B_CRC:
            if b is None or b['id'] < 0 or not b['last']:
                raise IsduError(E_SEQUENCE)
            check_length({'t': 'UIntegerT', 'bits': 32}, payload)
            if int.from_bytes(payload, 'big') != crc32k(b['data']):
                raise IsduError(E_RANGE)
            b['crc'] = True
        else:
            raise IsduError(E_RANGE)

    def blob_read(self):
        b = self.blob
        if b is None:
            raise IsduError(E_SEQUENCE)
        if b['id'] > 0:  # INFO(write): maximum size, segment size
            return bytes([B_INFO << 4 | 1]) + BLOB_MAX_SIZE.to_bytes(4, 'big') + bytes([BLOB_SEGMENT])
        if not b['out']:
            raise IsduError(E_SEQUENCE)
        return b['out'].popleft()

    # --- control channel ----------------------------------------------------------------------------------
    def control(self, line):
        words = line.split()
        cmd, rest = words[0].lower(), words[1:]
        try:
            if cmd == 'event' and len(rest) == 2:
                code = int(rest[1], 16)
                self.events.append((int(rest[0], 16), code >> 8 & 0xFF, code & 0xFF))
            elif cmd == 'pdin' and len(rest) >= 1:
                self.pdin_fixed = bytes.fromhex(''.join(rest))
            elif cmd == 'set' and len(rest) == 2:
                self.var(int(rest[0], 16)).value = bytes.fromhex(rest[1])
            elif cmd == 'unplug':
                self.plugged, self.pd_valid = False, False
            elif cmd == 'replug':
                self.plugged = True
                self.power_on()
                if self.mode in (3, 4, 5):
                    self.start_device()
            elif cmd in ('silence', 'talk'):
                self.silent = cmd == 'silence'
            elif cmd == 'status':
                return json.dumps(self.snapshot(), indent=1)
            elif cmd == 'quit':
                self.quit = True
            else:
                return 'error: unknown command (event <qualifier hex> <code hex> | pdin <hex> | set <index hex> <hex>' \
                       ' | unplug | replug | silence | talk | status | quit)'
        except (ValueError, IsduError) as e:
            return 'error: %s' % e
        return 'ok'

    def snapshot(self):
        s, fw = self.state(), self.iodd.vars[0x0017]
        return {'port': self.args.port, 'mode': self.mode, 'state': STATES[s], 'plugged': self.plugged,
                'silent': self.silent, 'vendor_id': self.iodd.vendor_id, 'device_id': self.device_id,
                'boot_mode': self.boot, 'firmware_revision': fw.text(fw.value),
                'firmware_image_pending': self.firmware_image is not None,
                'master_parameters': {'0x%02X' % k: v.hex() for k, v in sorted(self.params.items())},
                'ds_stored': self.ds_stored, 'events': ['%02X %02X%02X' % e for e in self.events],
                'pd_in': self.pdin().hex() if s == 5 else '', 'pd_out': self.pdout.hex(),
                'pd_out_valid': self.pd_valid and s == 5, 'block_parameterization': self.block is not None,
                'blob': None if self.blob is None else {'id': self.blob['id'], 'bytes': len(self.blob['data'])},
                'blob_slots': {str(k): len(v) for k, v in self.slots.items()},
                'parameters': {'0x%04X %s' % (i, v.name): v.text(v.value) for i, v in sorted(self.iodd.vars.items())
                               if v.access != 'wo' and v.dt['bits'] and i not in SPECIAL}}


def error_frame(cmd, code):
    payload = code.to_bytes(2, 'big')
    return bytes([4, ck6(0x00, cmd, payload), cmd | 0x80]) + payload


# ---------------------------------------------------------------------------------------------------------
# Pseudo-terminal, control socket, main loop
# ---------------------------------------------------------------------------------------------------------
class Pty:
    def __init__(self, link):
        self.link = link
        self.master, self.slave = os.openpty()
        tty.setraw(self.slave)  # the slave stays open here, so the program may close and reopen it
        os.set_blocking(self.master, False)
        self.name = os.ttyname(self.slave)
        self.relink()

    def relink(self):
        os.makedirs(os.path.dirname(os.path.abspath(self.link)), exist_ok=True)
        tmp = self.link + '.new'
        if os.path.lexists(tmp):
            os.unlink(tmp)
        os.symlink(self.name, tmp)
        os.replace(tmp, self.link)

    def keep_link(self):
        try:
            if os.readlink(self.link) == self.name:
                return
        except OSError:
            pass
        self.relink()

    def read(self):
        try:
            return os.read(self.master, 4096)
        except BlockingIOError:
            return b''
        except OSError as e:  # EIO: no slave open (should not happen while we hold one)
            if e.errno != errno.EIO:
                raise
            time.sleep(0.05)
            return b''

    def write(self, data):
        try:
            os.write(self.master, data)
        except BlockingIOError:  # nobody reads the other end: drop what is queued there
            termios.tcflush(self.slave, termios.TCIFLUSH)
            os.write(self.master, data)

    def close(self):
        try:
            if os.readlink(self.link) == self.name:
                os.unlink(self.link)
        except OSError:
            pass


def serve_control(path, master):
    if os.path.exists(path):
        os.unlink(path)
    server = socket.socket(socket.AF_UNIX, socket.SOCK_STREAM)
    server.bind(path)
    server.listen(4)

    def client(conn):
        with conn, conn.makefile('rw') as f:
            for line in f:
                if line.strip():
                    with master.lock:
                        f.write(master.control(line) + '\n')
                    f.flush()

    def accept():
        while True:
            conn, _ = server.accept()
            threading.Thread(target=client, args=(conn,), daemon=True).start()

    threading.Thread(target=accept, daemon=True).start()
    return server


def send_control(path, command):
    with socket.socket(socket.AF_UNIX, socket.SOCK_STREAM) as s:
        s.connect(path)
        s.sendall(command.encode() + b'\n')
        s.shutdown(socket.SHUT_WR)
        while chunk := s.recv(4096):
            sys.stdout.write(chunk.decode())


def run(args):
    master = Master(Iodd(args.iodd, args.std), args)
    port = Pty(args.port)
    serve_control(args.control, master)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print('zalradex master: %s -> %s, control %s, device %d/%d' % (args.port, port.name, args.control,
          master.iodd.vendor_id, master.iodd.device_id), file=sys.stderr, flush=True)
    buf, last, checked = b'', 0.0, 0.0
    try:
        while not master.quit:
            ready = select.select([port.master], [], [], 0.1)[0]
            now = time.monotonic()
            if now - checked > 1.0:
                port.keep_link()
                checked = now
            if not ready:
                if buf and now - last > 0.2:  # an incomplete frame: drop it
                    buf = b''
                continue
            buf, last = buf + port.read(), now
            while buf and len(buf) >= buf[0] + 1:
                if buf[0] < 2:
                    buf = buf[1:]
                    continue
                frame, buf = buf[:buf[0] + 1], buf[buf[0] + 1:]
                with master.lock:
                    reply = None if master.silent else master.handle(frame)
                if reply is not None:
                    port.write(reply)
                if args.trace:
                    print('H %-30s D %s' % (frame.hex(' '), reply.hex(' ') if reply else '(silent)'),
                          file=sys.stderr, flush=True)
    finally:
        port.close()
        if os.path.exists(args.control):
            os.unlink(args.control)


def main():
    p = argparse.ArgumentParser(description='Stand-in for the ZalraDex USB master (IQ-Link) with one device.',
                                epilog='control commands: event <qualifier hex> <code hex>, pdin <hex>, set <index hex> '
                                       '<hex>, unplug, '
                                       'replug, silence, talk, status, quit')
    p.add_argument('--port', default='/tmp/zalradex/port', help='symlink to create for the pseudo-terminal')
    p.add_argument('--control', help='control socket (default: "control" next to the port)')
    p.add_argument('--iodd', default=os.path.join(HERE, 'iodd', 'Dordarix-DX1000-20240115-IODD1.1.xml'))
    p.add_argument('--std', default=os.path.join(HERE, '..', 'src', 'main', 'resources', 'StandardDefinitions',
                                                 'IODD-StandardDefinitions1.1.xml'), help='IODD standard definitions')
    p.add_argument('--compatible', help='device ids the device can adopt (default: its own id and id+1)')
    p.add_argument('--profiles', help='profile ids at index 0x000D, e.g. 0x0030,0x0031 (default: the IODD\'s '
                                      'Features/@profileCharacteristic, else 0x0030,0x0031,0x4000)')
    p.add_argument('--password', help='firmware-update password the unlock needs at 0x43BD (default: none)')
    p.add_argument('--hwkey', help='hardware-id key at 0x43BE (default: the IODD default, '
                                    'else the product id without punctuation)')
    p.add_argument('--limit', default='0x40<=0x46.1',
                   help='plausibility rule INDEX<=INDEX.SUB: a single write against it gives 0x8040, the end of a block '
                        '0x8041 (default: the sample\'s setpoint against its switching limit; "" for none)')
    p.add_argument('--trace', action='store_true', help='one line per frame on stderr')
    p.add_argument('--send', metavar='COMMAND', help='send one control command to a running simulator and exit')
    args = p.parse_args()
    args.control = args.control or os.path.join(os.path.dirname(os.path.abspath(args.port)), 'control')
    if args.send:
        try:
            send_control(args.control, args.send)
        except OSError as e:
            sys.exit('zalradex master: no simulator at %s (%s)' % (args.control, e.strerror))
    elif not os.path.isfile(args.iodd):
        sys.exit('zalradex master: no IODD at %s (give --iodd FILE)' % args.iodd)
    else:
        run(args)


if __name__ == '__main__':
    main()
