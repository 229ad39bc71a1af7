-- PLA catalogue schema (PostgreSQL 15). Idempotent: drops and re-creates every table.
-- One table per PLAModel entity (table = entity name, column = attribute name), then the tables
-- that are not entities (users and their releases and groups, action log, PLAAVI jobs,
-- asynchronous requests, OD coverage). *_UPPER columns hold the upper-cased text.
SET client_min_messages = warning;

DROP TABLE IF EXISTS release, frequency, map_period, detector_set, map, map_type_keyword, map_extension,
	frequency_map, component_map, mask_map, cmb_map, corr_map, dates_obs_map, postcard_map, source_list, source,
	source_list_associated_product, postcard_source, cosmology, postcard_cosmology, od, timeline, sci_timeline,
	hk_timeline, ptg_timeline, tai_timeline, off_timeline, users, user_release, user_auth_group, user_action_log,
	plaavi_job, async_request, od_coverage CASCADE;

CREATE TABLE release (
	name text PRIMARY KEY,
	date date NOT NULL,
	is_public boolean NOT NULL DEFAULT false
);

CREATE TABLE frequency (
	value integer PRIMARY KEY,
	instrument text
);

CREATE TABLE map_period (
	name text PRIMARY KEY
);

CREATE TABLE detector_set (
	detector_set_oid bigint PRIMARY KEY,
	name text NOT NULL
);

CREATE TABLE map (
	map_oid bigint PRIMARY KEY,
	map_id text NOT NULL,
	map_id_upper text GENERATED ALWAYS AS (upper(map_id)) STORED,
	release_name text NOT NULL REFERENCES release (name),
	frequency_value integer REFERENCES frequency (value),
	map_period_name text REFERENCES map_period (name),
	nside integer,
	ring_half integer NOT NULL DEFAULT 0,
	light boolean NOT NULL DEFAULT false,
	last_version boolean NOT NULL DEFAULT true,
	legacy boolean NOT NULL DEFAULT true
);

CREATE TABLE map_type_keyword (
	map_type_keyword_oid bigint PRIMARY KEY,
	map_oid bigint NOT NULL REFERENCES map (map_oid),
	keyword text NOT NULL
);

CREATE TABLE map_extension (
	map_extension_oid bigint PRIMARY KEY,
	map_oid bigint NOT NULL REFERENCES map (map_oid),
	map_extension_index integer NOT NULL,
	name text
);

CREATE TABLE frequency_map (
	map_oid bigint PRIMARY KEY REFERENCES map (map_oid),
	map_id text NOT NULL,
	file text NOT NULL,
	detector_set_oid bigint REFERENCES detector_set (detector_set_oid),
	is_detector_map boolean NOT NULL DEFAULT false,
	is_detector_set_map boolean NOT NULL DEFAULT false,
	zodi_corr boolean NOT NULL DEFAULT false,
	bpass_corr boolean NOT NULL DEFAULT false
);

CREATE TABLE component_map (
	map_oid bigint PRIMARY KEY REFERENCES map (map_oid),
	component text
);

CREATE TABLE mask_map (map_oid bigint PRIMARY KEY REFERENCES map (map_oid));
CREATE TABLE cmb_map (map_oid bigint PRIMARY KEY REFERENCES map (map_oid));
CREATE TABLE corr_map (map_oid bigint PRIMARY KEY REFERENCES map (map_oid));
CREATE TABLE dates_obs_map (map_oid bigint PRIMARY KEY REFERENCES map (map_oid));

CREATE TABLE postcard_map (
	postcard_map_oid bigint PRIMARY KEY,
	map_oid bigint NOT NULL REFERENCES map (map_oid),
	file text NOT NULL
);

CREATE TABLE source_list (
	source_list_oid bigint PRIMARY KEY,
	name text NOT NULL,
	name_upper text GENERATED ALWAYS AS (upper(name)) STORED,
	description text,
	description_upper text GENERATED ALWAYS AS (upper(description)) STORED,
	release_name text NOT NULL REFERENCES release (name),
	legacy boolean NOT NULL DEFAULT true
);

CREATE TABLE source (
	source_oid bigint PRIMARY KEY,
	source_id text NOT NULL,
	source_list_oid bigint NOT NULL REFERENCES source_list (source_list_oid),
	glon double precision,
	glat double precision,
	flux double precision
);

CREATE TABLE source_list_associated_product (
	source_list_associated_product_oid bigint PRIMARY KEY,
	source_list_oid bigint NOT NULL REFERENCES source_list (source_list_oid),
	document_id text NOT NULL,
	document_type text NOT NULL,
	file text
);

CREATE TABLE postcard_source (
	postcard_source_oid bigint PRIMARY KEY,
	source_oid bigint NOT NULL REFERENCES source (source_oid),
	file text NOT NULL
);

CREATE TABLE cosmology (
	cosmology_oid bigint PRIMARY KEY,
	file_id text NOT NULL,
	file_id_upper text GENERATED ALWAYS AS (upper(file_id)) STORED,
	description text,
	description_upper text GENERATED ALWAYS AS (upper(description)) STORED,
	parent_cosmology_oid bigint REFERENCES cosmology (cosmology_oid),
	release_name text NOT NULL REFERENCES release (name),
	legacy boolean NOT NULL DEFAULT true
);

CREATE TABLE postcard_cosmology (
	postcard_cosmology_oid bigint PRIMARY KEY,
	cosmology_oid bigint NOT NULL REFERENCES cosmology (cosmology_oid),
	file text NOT NULL
);

CREATE TABLE od (
	od_id integer PRIMARY KEY,
	start_time_utc timestamp NOT NULL,
	end_time_utc timestamp NOT NULL
);

CREATE TABLE timeline (
	timeline_oid bigint PRIMARY KEY,
	timeline_id text NOT NULL,
	release_name text NOT NULL REFERENCES release (name),
	start_time_utc timestamp,
	end_time_utc timestamp
);

CREATE TABLE sci_timeline (
	timeline_oid bigint PRIMARY KEY REFERENCES timeline (timeline_oid),
	detector_name text
);

CREATE TABLE hk_timeline (timeline_oid bigint PRIMARY KEY REFERENCES timeline (timeline_oid));
CREATE TABLE ptg_timeline (timeline_oid bigint PRIMARY KEY REFERENCES timeline (timeline_oid));
CREATE TABLE tai_timeline (timeline_oid bigint PRIMARY KEY REFERENCES timeline (timeline_oid));
CREATE TABLE off_timeline (timeline_oid bigint PRIMARY KEY REFERENCES timeline (timeline_oid));

-- Users (stand-in for the archive's sign-in service): password_hash is the lower-case hex SHA-256.
CREATE TABLE users (
	name text PRIMARY KEY,
	password_hash text NOT NULL,
	email text
);

CREATE TABLE user_release (
	user_name text NOT NULL REFERENCES users (name) ON DELETE CASCADE,
	release_name text NOT NULL REFERENCES release (name) ON DELETE CASCADE,
	PRIMARY KEY (user_name, release_name)
);

-- Auth group levels: 3 admin, 4 PLAAVI.
CREATE TABLE user_auth_group (
	user_name text NOT NULL REFERENCES users (name) ON DELETE CASCADE,
	level integer NOT NULL,
	PRIMARY KEY (user_name, level)
);

CREATE TABLE user_action_log (
	id serial PRIMARY KEY,
	user_name text,
	action text NOT NULL,
	origin text,
	internet_site text,
	dns_name text,
	environment text,
	log_time timestamp NOT NULL DEFAULT now()
);

CREATE TABLE plaavi_job (
	job_id text PRIMARY KEY,
	user_name text,
	user_email text,
	status text,
	filters text,
	result text,
	update_time timestamp NOT NULL DEFAULT now()
);

CREATE TABLE async_request (
	id serial PRIMARY KEY,
	user_name text,
	email text,
	status text,
	location text,
	created timestamp NOT NULL DEFAULT now(),
	updated timestamp NOT NULL DEFAULT now()
);

CREATE TABLE od_coverage (
	od integer NOT NULL,
	pixel bigint NOT NULL,
	frequency integer NOT NULL
);
CREATE INDEX od_coverage_pixel ON od_coverage (frequency, pixel);

INSERT INTO users (name, password_hash, email)
	VALUES ('anonymous', encode(sha256('anonymous'::bytea), 'hex'), NULL);
