-- PLA sample archive rows for tests and tries; load after schema.sql (reloadable on its own).
-- Users (name / password / email, releases, auth groups):
--   anonymous / anonymous / -             (in schema.sql; public releases only)
--   alice     / alicepw   / alice@localhost, release PR3, groups 3 (admin) and 4 (PLAAVI)
--   bob       / bobpw     / bob@localhost,   no releases, no groups
-- Releases: PR1 public, PR3 proprietary (alice's).
-- Maps (MAP_OID): 1001 LFI 70 GHz PR1 Nominal, 1002 HFI 143 GHz PR3 Full, 1003 LFI 70 GHz PR3 Full,
--   1004 component map PR1; 1001-1003 are full frequency maps (FREQUENCY_MAP) in /tmp/pla/data/maps.
-- Quick search "LFI SkyMap": maps 1001, 1004 (keyword) and, for alice, 1003; catalogue COM_PCCS_070_R1.30;
--   cosmology COM_CosmoParams_base_R1.10 (its child matches too but has a parent).
-- OD coverage: RING pixels of (l=10, b=20 deg) and neighbours: 4139122 (nside 1024, 70 GHz) in ODs 91, 92;
--   4139123 in OD 93; 16560355 (nside 2048, 143 GHz) in OD 91; 16560356 in OD 94; OD 200 elsewhere.
-- PLAAVI jobs: job-1 of alice PENDING, job-2 of alice FINISHED.
SET client_min_messages = warning;

TRUNCATE release, frequency, map_period, detector_set, od, plaavi_job, od_coverage CASCADE;
DELETE FROM users WHERE name IN ('alice', 'bob');

INSERT INTO release (name, date, is_public) VALUES
	('PR1', '2013-03-21', true),
	('PR3', '2018-07-17', false);

INSERT INTO frequency (value, instrument) VALUES (70, 'LFI'), (143, 'HFI');
INSERT INTO map_period (name) VALUES ('Full'), ('Nominal');
INSERT INTO detector_set (detector_set_oid, name) VALUES (1, 'no_detector'), (2, 'LFI-18_23');

INSERT INTO map (map_oid, map_id, release_name, frequency_value, map_period_name, nside, ring_half, light, last_version, legacy) VALUES
	(1001, 'LFI_SkyMap_070_1024_R1.10_nominal.fits', 'PR1', 70, 'Nominal', 1024, 0, false, true, true),
	(1002, 'HFI_SkyMap_143_2048_R3.01_full.fits', 'PR3', 143, 'Full', 2048, 0, false, true, true),
	(1003, 'LFI_SkyMap_070_1024_R3.00_full.fits', 'PR3', 70, 'Full', 1024, 0, false, true, true),
	(1004, 'COM_CompMap_Synchrotron-commander_0256_R1.00.fits', 'PR1', NULL, 'Full', 256, 0, false, true, true);

INSERT INTO map_type_keyword (map_type_keyword_oid, map_oid, keyword) VALUES
	(1, 1001, 'FREQUENCY MAP'), (2, 1001, 'LFI'),
	(3, 1002, 'FREQUENCY MAP'), (4, 1002, 'HFI'),
	(5, 1003, 'FREQUENCY MAP'), (6, 1003, 'LFI'),
	(7, 1004, 'COMPONENT MAP'), (8, 1004, 'SKYMAP FROM LFI');

INSERT INTO map_extension (map_extension_oid, map_oid, map_extension_index, name) VALUES
	(1, 1001, 1, 'FREQ-MAP'), (2, 1001, 2, 'BEAM-WINDOW'),
	(3, 1002, 1, 'FREQ-MAP'), (4, 1003, 1, 'FREQ-MAP'), (5, 1004, 1, 'COMP-MAP');

INSERT INTO frequency_map (map_oid, map_id, file, detector_set_oid, is_detector_map, is_detector_set_map, zodi_corr, bpass_corr) VALUES
	(1001, 'LFI_SkyMap_070_1024_R1.10_nominal.fits', '/tmp/pla/data/maps', 1, false, false, false, false),
	(1002, 'HFI_SkyMap_143_2048_R3.01_full.fits', '/tmp/pla/data/maps', 1, false, false, false, false),
	(1003, 'LFI_SkyMap_070_1024_R3.00_full.fits', '/tmp/pla/data/maps', 1, false, false, false, false);

INSERT INTO component_map (map_oid, component) VALUES (1004, 'Synchrotron');

INSERT INTO postcard_map (postcard_map_oid, map_oid, file) VALUES
	(1, 1001, 'postcards/maps/LFI_SkyMap_070_1024_R1.10_nominal.png'),
	(2, 1002, 'postcards/maps/HFI_SkyMap_143_2048_R3.01_full.png'),
	(3, 1003, 'postcards/maps/LFI_SkyMap_070_1024_R3.00_full.png'),
	(4, 1004, 'postcards/maps/COM_CompMap_Synchrotron-commander_0256_R1.00.png');

INSERT INTO source_list (source_list_oid, name, description, release_name, legacy) VALUES
	(1, 'COM_PCCS_070_R1.30', 'Compact sources detected on the LFI 70 GHz SkyMap', 'PR1', true);

INSERT INTO source (source_oid, source_id, source_list_oid, glon, glat, flux) VALUES
	(1, 'PCCS1 070 G010.12+20.05', 1, 10.12, 20.05, 1.23),
	(2, 'PCCS1 070 G200.00-45.00', 1, 200.0, -45.0, 0.87);

INSERT INTO source_list_associated_product (source_list_associated_product_oid, source_list_oid, document_id, document_type, file) VALUES
	(1, 1, 'COM_PCCS_070_R1.30_explanatory_supplement.pdf', 'GENERAL', 'docs/COM_PCCS_070_R1.30_explanatory_supplement.pdf'),
	(2, 1, 'COM_PCCS_070_R1.30_columns.txt', 'SPECIFIC', 'docs/COM_PCCS_070_R1.30_columns.txt');

INSERT INTO postcard_source (postcard_source_oid, source_oid, file) VALUES
	(1, 1, 'postcards/sources/PCCS1_070_G010.12+20.05.png'),
	(2, 2, 'postcards/sources/PCCS1_070_G200.00-45.00.png');

INSERT INTO cosmology (cosmology_oid, file_id, description, parent_cosmology_oid, release_name, legacy) VALUES
	(1, 'COM_CosmoParams_base_R1.10', 'Cosmological parameters from the SkyMap likelihood of LFI and HFI', NULL, 'PR1', true),
	(2, 'COM_CosmoParams_base_plikHM_R1.10', 'Chains of the LFI and HFI SkyMap likelihood', 1, 'PR1', true);

INSERT INTO postcard_cosmology (postcard_cosmology_oid, cosmology_oid, file) VALUES
	(1, 1, 'postcards/cosmology/COM_CosmoParams_base_R1.10.png');

INSERT INTO od (od_id, start_time_utc, end_time_utc) VALUES
	(91, '2009-08-12 21:00:00', '2009-08-13 21:00:00'),
	(92, '2009-08-13 21:00:00', '2009-08-14 21:00:00'),
	(93, '2009-08-14 21:00:00', '2009-08-15 21:00:00'),
	(94, '2009-08-15 21:00:00', '2009-08-16 21:00:00'),
	(200, '2009-11-28 21:00:00', '2009-11-29 21:00:00');

INSERT INTO timeline (timeline_oid, timeline_id, release_name, start_time_utc, end_time_utc) VALUES
	(3001, 'LFI_TOI_070_R1.00_OD0091_18M.fits', 'PR1', '2009-08-13 00:00:00', '2009-08-14 00:00:00'),
	(3002, 'LFI_TOI_070_R1.00_OD0091_18S.fits', 'PR1', '2009-08-13 00:00:00', '2009-08-14 00:00:00'),
	(3003, 'LFI_HK_R3.00_OD0200.fits', 'PR3', '2009-11-29 00:00:00', '2009-11-29 12:00:00');

INSERT INTO sci_timeline (timeline_oid, detector_name) VALUES (3001, 'LFI-18M'), (3002, 'LFI-18S');
INSERT INTO hk_timeline (timeline_oid) VALUES (3003);

INSERT INTO od_coverage (od, pixel, frequency) VALUES
	(91, 4139122, 70), (92, 4139122, 70), (93, 4139123, 70), (200, 10739925, 70),
	(91, 16560355, 143), (94, 16560356, 143), (200, 42959274, 143);

INSERT INTO users (name, password_hash, email) VALUES
	('alice', encode(sha256('alicepw'::bytea), 'hex'), 'alice@localhost'),
	('bob', encode(sha256('bobpw'::bytea), 'hex'), 'bob@localhost');
INSERT INTO user_release (user_name, release_name) VALUES ('alice', 'PR3');
INSERT INTO user_auth_group (user_name, level) VALUES ('alice', 3), ('alice', 4);

INSERT INTO plaavi_job (job_id, user_name, user_email, status, filters) VALUES
	('job-1', 'alice', 'alice@localhost', 'PENDING', '{"ROI_LON":"10","ROI_LAT":"20","ROI_WIDTH":"2","RESOLUTION":"0.1"}'),
	('job-2', 'alice', 'alice@localhost', 'FINISHED', '{"ROI_LON":"10","ROI_LAT":"20","ROI_WIDTH":"2","RESOLUTION":"0.1"}');
