-- Sample timetable (SQLite part); stubs/sample/*.txt hold the same data for the native stand-in.
-- One statement a line; dates are INTEGER seconds on the D*86400 scale.
CREATE TABLE version (date TEXT, version INTEGER);
INSERT INTO version VALUES ('2024-06-01 00:00:00', 1);
CREATE TABLE stop (sid INTEGER PRIMARY KEY, name TEXT);
INSERT INTO stop VALUES (1, 'A');
INSERT INTO stop VALUES (2, 'B');
INSERT INTO stop VALUES (3, 'C');
INSERT INTO stop VALUES (4, 'D');
INSERT INTO stop VALUES (5, 'Fő tér');
INSERT INTO stop VALUES (6, 'Vasútállomás');
INSERT INTO stop VALUES (7, 'Kórház');
INSERT INTO stop VALUES (8, 'Piac tér');
INSERT INTO stop VALUES (9, 'Egyetem');
INSERT INTO stop VALUES (11, 'Stadion');
INSERT INTO stop VALUES (12, 'Ipari park');
CREATE TABLE route (sid INTEGER PRIMARY KEY, reversed_exists INTEGER, cut_time INTEGER, short_name TEXT, type TEXT, stop_sid_start INTEGER, stop_sid_end INTEGER, reversed_stop_sid_start INTEGER, reversed_stop_sid_end INTEGER, main_set_stop_count INTEGER, reversed_main_set_stop_count INTEGER, sequence INTEGER);
INSERT INTO route VALUES (10, 1, 10800, 'TEST', 'bus', 1, 4, 4, 1, 4, 4, 1);
INSERT INTO route VALUES (20, 0, 0, '2', 'tram', 5, 9, NULL, NULL, 4, 0, 2);
INSERT INTO route VALUES (30, 1, 14400, 'M2', 'metro', 6, 12, 12, 6, 4, 4, 3);
CREATE TABLE legend (stop_set_idx INTEGER, type TEXT, stop_sid INTEGER, sequence INTEGER);
INSERT INTO legend VALUES (2, 'end', 3, 1);
INSERT INTO legend VALUES (3, 'skip', 2, 1);
INSERT INTO legend VALUES (4, 'start', 2, 1);
INSERT INTO legend VALUES (4, 'extra', 7, 2);
-- services 1 weekdays, 2 weekends, 3 daily; 2020-01-01 .. 2035-12-31
CREATE TABLE calendar (service_idx INTEGER, weekdays TEXT, start_date INTEGER, end_date INTEGER);
INSERT INTO calendar VALUES (1, '23456', 1577836800, 2082672000);
INSERT INTO calendar VALUES (2, '17', 1577836800, 2082672000);
INSERT INTO calendar VALUES (3, '1234567', 1577836800, 2082672000);
-- holiday Thursday 2025-10-23 (D = 20384) runs the weekend service; date = D*86400 - 3600
CREATE TABLE calendar_date (service_idx INTEGER, date INTEGER, exception_type INTEGER);
INSERT INTO calendar_date VALUES (1, 1761174000, 2);
INSERT INTO calendar_date VALUES (2, 1761174000, 1);
