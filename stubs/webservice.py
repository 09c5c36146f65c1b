#!/usr/bin/env python3
"""Stand-in for the app's PHP web service (the real one can't be had here).

A small HTTP server on 127.0.0.1 answering the endpoints named in Classes/Config.java with the
form fields and JSON keys the app sends and reads. It keeps callers, admins, contacts, statuses,
call logs, pauses and an outbox in memory, loaded from webservice-seed.json; every answer is
computed from that data and from what the app sent.

Rules of its own:
- getcontacts.php hands out up to "batchsize" contacts that nobody has been given yet; a contact's
  srno serves as its assignrecord_srno and, when it comes back as a lead, its lead_contactsrno.
- A status whose "followup" is true is a follow-up status. A follow-up falls due at the logged
  followuptime or, where that is empty, one day after the logged call.
- insertcalllog.php refuses (success 0) a batch holding a call log of a caller it doesn't know.
- SMS and e-mail can't be sent here: sendsmsonly.php keeps each message in the outbox.

Start it alone:  python3 stubs/webservice.py [--port 8080] [--seed stubs/webservice-seed.json]
GET /_state reports the data (outbox, pauses, call logs, callers); POST /_reset reloads the seed.
"""
import argparse, datetime, json, os, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

ZERO = '0000-00-00 00:00:00'
lock = threading.Lock()
data = {}


def load(seed):
    global data
    with open(seed) as f:
        data = json.load(f)
    for key in ('admins', 'calllogs', 'pauses', 'outbox', 'given'):
        data.setdefault(key, [])


def full_time(text):
    """The app sends call times as yyyy-MM-dd HH:mm; stored times carry seconds."""
    return text + ':00' if len(text) == 16 else text


def caller(srno):
    return next((c for c in data['callers'] if c['emp_srno'] == srno), None)


def contact(srno):
    return next((c for c in data['contacts'] if c['contact_srno'] == srno), None)


def is_followup(status):
    return any(s['statusname'] == status and s.get('followup') for s in data['statuses'])


def status_rows():
    return [{'statusid': s['statusid'], 'statusname': s['statusname']} for s in data['statuses']]


def followup_due(log):
    if log['followuptime']:
        return full_time(log['followuptime'])
    called = datetime.datetime.strptime(full_time(log['calldate']), '%Y-%m-%d %H:%M:%S')
    return (called + datetime.timedelta(days=1)).strftime('%Y-%m-%d %H:%M:%S')


def login(f):
    for c in data['callers']:
        if c['emp_mobileno'] == f.get('emp_mobileno') and c['emp_password'] == f.get('emp_password'):
            c['firebasetoken'] = f.get('firebasetoken', '')
            keys = ('emp_srno', 'emp_name', 'emp_mobileno', 'emp_email', 'emp_password', 'idletime', 'pausetime')
            return {'success': 1, 'telecallerinfo': [{k: c[k] for k in keys}]}
    return {'success': 0}


def register(f):
    for a in data['admins']:
        if a['adminemail'] == f.get('adminemail') or a['adminmobileno'] == f.get('adminmobileno'):
            return {'success': '0'}
    keys = ('adminname', 'adminemail', 'adminusername', 'adminmobileno', 'adminpassword')
    data['admins'].append({k: f.get(k, '') for k in keys})
    return {'success': '1'}


def getcontacts(f):
    free = [c for c in data['contacts'] if c['contact_srno'] not in data['given']]
    rows = []
    for c in free[:int(data.get('batchsize', 5))]:
        data['given'].append(c['contact_srno'])
        rows.append({'contact_name': c['contact_name'], 'contact_mobileno': c['contact_mobileno'],
                     'assignrecord_srno': c['contact_srno'], 'contact_email': c['contact_email'],
                     'call_type': c['call_type']})
    return {'contacts': rows}


def allcontacts(f):
    rows = []
    for log in data['calllogs']:
        when = full_time(log['calldate'])
        emp = caller(log['emp_srno'])
        rows.append({'contactdetail_srno': str(log['srno']), 'call_datetime': when,
                     'connected_status': log['connectstatus'], 'call_duration': log['callduration'],
                     'call_status': log['callstatus'],
                     'followup_date': when if is_followup(log['callstatus']) else ZERO,
                     'lead_date': when if log['leadby'] == 'lead' else ZERO,
                     'assignrecord_srno': log['assignrecord_srno'], 'emp_srno': log['emp_srno'],
                     'connect_date': when[:10], 'emp_name': emp['emp_name'] if emp else ''})
    return {'allcontacts': rows, 'allstatus': status_rows()}


def getmystatus(f):
    return {'status': status_rows()}


def getleadcontacts(f):
    rows = []
    for log in data['calllogs']:
        if log['emp_srno'] == f.get('emp_srno') and log['callstatus'] == f.get('status') and not log.get('lead'):
            log['lead'] = True
            c = contact(log['assignrecord_srno'])
            rows.append({'name': log['name'], 'mobileno': log['number'], 'lead_contactsrno': log['assignrecord_srno'],
                         'email': log['email'], 'call_type': c['call_type'] if c else 'normal'})
    return {'contacts': rows}


def insertcalllog(f):
    rows = json.loads(f.get('calllogdetails', '[]'))
    if any(caller(row.get('emp_srno')) is None for row in rows):
        return {'success': '0'}
    for row in rows:
        row['srno'] = len(data['calllogs']) + 1
        data['calllogs'].append(row)
    return {'success': '1'}


def sendsmsonly(f):
    data['outbox'].append({k: f.get(k, '') for k in ('empsrno', 'usernumber', 'username', 'useremail', 'type')})
    return {'success': '1'}


def sendpausedata(f):
    data['pauses'].append({k: f.get(k, '') for k in ('emp_srno', 'timeinsec', 'startdate', 'enddate')})
    return {'success': '1'}


def getfollowuprecords(f):
    rows = [{'followup_srno': str(log['srno']), 'name': log['name'], 'mobileno': log['number'],
             'followuptime': followup_due(log)}
            for log in data['calllogs']
            if log['emp_srno'] == f.get('emp_srno') and is_followup(log['callstatus']) and not log.get('calledback')]
    return {'followuprecords': rows}


def updatefollowupusercall(f):
    for log in data['calllogs']:
        if str(log['srno']) == f.get('followup_srno') and is_followup(log['callstatus']):
            log['calledback'] = True
            return {'success': '1'}
    return {'success': '0'}


ENDPOINTS = {'telecaller_adminlogin.php': login, 'Registeradmin.php': register, 'getcontacts.php': getcontacts,
             'allContacts.php': allcontacts, 'getmystatus.php': getmystatus, 'getleadcontacts.php': getleadcontacts,
             'insertcalllog.php': insertcalllog, 'sendsmsonly.php': sendsmsonly, 'sendpausedata.php': sendpausedata,
             'getfollowuprecords.php': getfollowuprecords, 'updatefollowupusercall.php': updatefollowupusercall}


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body):
        out = json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def do_GET(self):
        with lock:
            if self.path == '/_state':
                return self.answer(200, data)
        self.answer(404, {'error': 'not found'})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode()
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        name = self.path.rsplit('/', 1)[-1]
        with lock:
            if self.path == '/_reset':
                load(self.server.seed)
                return self.answer(200, {'success': '1'})
            if name in ENDPOINTS:
                return self.answer(200, ENDPOINTS[name](form))
        self.answer(404, {'error': 'no such endpoint: ' + name})

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=8080)
    parser.add_argument('--seed', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'webservice-seed.json'))
    args = parser.parse_args()
    load(args.seed)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.seed = args.seed
    print('listening on %d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
