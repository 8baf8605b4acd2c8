"""Stand-in for the servers the service talks to and that can't be reached here, started by
stubs/run: Salesforce (the JWT-bearer token endpoint, the composite sobjects upsert, kept in
memory, and the read of one record by its external id), Azure Key Vault (the four secrets of the
JWT sign-in) and Azure AD (the client-credentials sign-in of the Key Vault client, and the instance
discovery it asks for first). Ports and Azure credentials come from the service's
application.properties; its one argument is the folder where stubs/run wrote the JWT signing key
and the TLS certificate."""
import base64, hashlib, json, re, secrets, ssl, subprocess, sys, threading, time, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

folder = sys.argv[1]
with open("src/main/resources/application.properties") as f:
	props = dict(l.strip().split("=", 1) for l in f if "=" in l and not l.startswith("#"))
sf_port = urllib.parse.urlparse(props["salesforce.baseurl"]).port
az_port = urllib.parse.urlparse(props["azure.vaultUrl"]).port
authority, tenant = f"https://localhost:{az_port}", props["azure.tenantId"]
vault = {"SFLoginURL": f"http://localhost:{sf_port}", "SFPemPath1": f"{folder}/jwt-key.pem",
	"SFUsername": "integration@localhost", "SFClientId": "local-connected-app"}
versions = {name: secrets.token_hex(16) for name in vault}
# Only the public half of the JWT key is used here: its modulus (the exponent is openssl's 65537).
modulus = int(subprocess.run(["openssl", "rsa", "-in", vault["SFPemPath1"], "-noout", "-modulus"],
	capture_output=True, text=True, check=True).stdout.strip().split("=")[1], 16)
SHA256_PREFIX = bytes.fromhex("3031300d060960864801650304020105000420")
GRANT = "urn:ietf:params:oauth:grant-type:jwt-bearer"
sf_tokens, az_tokens, db, lock = set(), set(), {}, threading.Lock()

def b64(text):
	return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))

def jwt_error(jwt):
	"""Why a JWT-bearer assertion is refused, or None: RS256 signature by the key, claims, expiry."""
	try:
		head, body, sig = jwt.split(".")
		header, claims = json.loads(b64(head)), json.loads(b64(body))
		size = (modulus.bit_length() + 7) // 8
		signed = pow(int.from_bytes(b64(sig), "big"), 65537, modulus).to_bytes(size, "big")
		digest = SHA256_PREFIX + hashlib.sha256(f"{head}.{body}".encode()).digest()
		if header.get("alg") != "RS256" or signed != b"\0\1" + b"\xff" * (size - 3 - len(digest)) + b"\0" + digest:
			return "invalid assertion signature"
	except Exception:
		return "malformed assertion"
	for claim, want in (("iss", "SFClientId"), ("sub", "SFUsername"), ("aud", "SFLoginURL")):
		if claims.get(claim) != vault[want]:
			return f"invalid {claim}"
	return None if isinstance(claims.get("exp"), int) and claims["exp"] > time.time() else "expired assertion"

def upsert(sobject, field, record):
	"""Upserts one record by its external-id field; relationship fields (X__r) find their parent."""
	def fail(code, message, fields=()):
		return {"success": False, "errors": [{"statusCode": code, "message": message, "fields": list(fields)}]}
	values = {k: v for k, v in record.items() if k != "attributes"}
	if (record.get("attributes") or {}).get("type") != sobject:
		return fail("INVALID_TYPE", f"Record type must be {sobject}")
	if values.get(field) in (None, ""):
		return fail("REQUIRED_FIELD_MISSING", f"Required field missing: {field}", [field])
	for name, ref in [(k, v) for k, v in values.items() if k.endswith("__r")]:
		(ref_field, ref_key), parent_type = next(iter(ref.items())), name[:-3] + "__c"
		parent = next((r for r in db.get(parent_type, []) if r.get(ref_field) == ref_key), None)
		if parent is None:
			return fail("INVALID_FIELD", f"Foreign key external ID: {ref_key} not found for field {ref_field} in entity {parent_type}")
		del values[name]
		values[parent_type] = parent["Id"]
	rows = db.setdefault(sobject, [])
	row = next((r for r in rows if r.get(field) == values[field]), None)
	created = row is None
	if created:
		row = {"Id": f"a0{sum(map(len, db.values())):016d}"}
		rows.append(row)
	row.update(values)
	return {"id": row["Id"], "success": True, "errors": [], "created": created}

class Handler(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"

	def answer(self, status, body, headers=None):
		data = json.dumps(body).encode()
		self.send_response(status)
		for name, value in {"Content-Type": "application/json", **(headers or {})}.items():
			self.send_header(name, value)
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)

	def body(self):
		return self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()

	def bearer(self, tokens):
		return self.headers.get("Authorization", "").removeprefix("Bearer ") in tokens

	def not_found(self):
		self.answer(404, {"error": {"code": "NotFound", "message": f"No resource at {self.path}"}})

class Salesforce(Handler):
	def do_POST(self):
		form = urllib.parse.parse_qs(self.body())
		if self.path != "/services/oauth2/token":
			return self.not_found()
		error = jwt_error(form["assertion"][0]) if form.get("grant_type") == [GRANT] and "assertion" in form \
			else "unsupported grant type"
		if error:
			return self.answer(400, {"error": "invalid_grant", "error_description": error})
		token = secrets.token_urlsafe(32)
		sf_tokens.add(token)
		self.answer(200, {"access_token": token, "instance_url": vault["SFLoginURL"], "token_type": "Bearer"})

	def do_GET(self):
		match = re.fullmatch(r"/services/data/v\d+\.\d/sobjects/(\w+)/(\w+)/([^/]+)", self.path)
		if not match:
			return self.not_found()
		if not self.bearer(sf_tokens):
			return self.answer(401, [{"errorCode": "INVALID_SESSION_ID", "message": "Session expired or invalid"}])
		sobject, field, key = match.groups()
		with lock:
			row = next((r for r in db.get(sobject, []) if r.get(field) == urllib.parse.unquote(key)), None)
		if row is None:
			return self.answer(404, [{"errorCode": "NOT_FOUND", "message": "The requested resource does not exist"}])
		self.answer(200, {"attributes": {"type": sobject}, **row})

	def do_PATCH(self):
		body, match = self.body(), re.fullmatch(r"/services/data/v\d+\.\d/composite/sobjects/(\w+)/(\w+)", self.path)
		if not match:
			return self.not_found()
		if not self.bearer(sf_tokens):
			return self.answer(401, [{"errorCode": "INVALID_SESSION_ID", "message": "Session expired or invalid"}])
		records = json.loads(body)["records"]
		with lock:
			self.answer(200, [upsert(*match.groups(), record) for record in records])

class Azure(Handler):
	def do_GET(self):
		url = urllib.parse.urlparse(self.path)
		if url.path == "/common/discovery/instance":
			host = urllib.parse.urlparse(authority).netloc
			return self.answer(200, {"tenant_discovery_endpoint": f"{authority}/{tenant}/v2.0/.well-known/openid-configuration",
				"metadata": [{"preferred_network": host, "preferred_cache": host, "aliases": [host]}]})
		match = re.fullmatch(r"/secrets/([\w-]+)/?", url.path)
		if not match:
			return self.not_found()
		if not self.bearer(az_tokens):
			return self.answer(401, {"error": {"code": "Unauthorized", "message": "Request is missing a Bearer token."}},
				{"WWW-Authenticate": f'Bearer authorization="{authority}/{tenant}", resource="{authority}"'})
		name = match.group(1)
		if name not in vault:
			return self.answer(404, {"error": {"code": "SecretNotFound", "message": f"A secret with (name/id) {name} was not found in this key vault."}})
		self.answer(200, {"value": vault[name], "id": f"{props['azure.vaultUrl']}/secrets/{name}/{versions[name]}",
			"attributes": {"enabled": True, "recoveryLevel": "Recoverable+Purgeable"}})

	def do_POST(self):
		form = urllib.parse.parse_qs(self.body())
		if self.path != f"/{tenant}/oauth2/v2.0/token":
			return self.not_found()
		if form.get("client_id") != [props["azure.clientId"]] or form.get("client_secret") != [props["azure.clientSecret"]]:
			return self.answer(401, {"error": "invalid_client", "error_description": "Invalid client secret provided."})
		token = secrets.token_urlsafe(32)
		az_tokens.add(token)
		self.answer(200, {"token_type": "Bearer", "expires_in": 3600, "ext_expires_in": 3600, "access_token": token})

def serve(port, handler, tls):
	server = ThreadingHTTPServer(("127.0.0.1", port), handler)
	if tls:
		context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
		context.load_cert_chain(f"{folder}/tls-cert.pem", f"{folder}/tls-key.pem")
		server.socket = context.wrap_socket(server.socket, server_side=True)
	threading.Thread(target=server.serve_forever, daemon=True).start()

serve(sf_port, Salesforce, False)
serve(az_port, Azure, True)
open(f"{folder}/ready", "w").close()
threading.Event().wait()
