-- Config of Debian's prosody, the XMPP server of the IM jobs (a real server, run for the app's
-- tests and start). prosody.sh fills in @RUN@, its runtime folder. Plain auth without TLS: Smack
-- 3.2.1 has no SCRAM and the app disables TLS.
run_as_root = true
daemonize = true
data_path = "@RUN@/data"
pidfile = "@RUN@/prosody.pid"
certificates = "@RUN@"
log = { info = "@RUN@/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "saslauth"; "roster"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"

VirtualHost "cs.support.example"

Component "conference.cs.support.example" "muc"
