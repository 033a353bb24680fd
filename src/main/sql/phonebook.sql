-- Sample data of the phonebook database (assets/databases/phonebook.db), built by the build with
-- sqlite3. Names, phone numbers and addresses are made up. Categories nest through pid; category 0
-- is the root (its name is the phonebook_root string). A contact of typeid 0 is a folder: it sits in
-- the parent category and carries the name of the child category (PhonebookDBHelper
-- getCategoryIDOfContactWhichIsCategory). typeid: 0 folder, 1 church, 2 monastery, 3 person,
-- 4 company. The u* columns are the unaccented upper-case forms used by the search.

CREATE TABLE tbl_category (id INTEGER PRIMARY KEY, pid INTEGER, name TEXT);
CREATE TABLE tbl_contact (id INTEGER PRIMARY KEY, catid INTEGER, typeid INTEGER, name TEXT, elder TEXT,
  fullname TEXT, uname TEXT, uelder TEXT, ufullname TEXT);
CREATE TABLE tbl_phone (id INTEGER PRIMARY KEY, contactid INTEGER, typename TEXT, phonenumber TEXT);
CREATE TABLE tbl_email (id INTEGER PRIMARY KEY, contactid INTEGER, email TEXT);

INSERT INTO tbl_category (id,pid,name) VALUES
(0,-1,'Τηλεφωνικός κατάλογος'),
(1,0,'Μονές'),
(2,0,'Υπηρεσίες'),
(3,1,'Σκήτες και κελλιά'),
(4,2,'Μεταφορές'),
(5,2,'Καταλύματα');

INSERT INTO tbl_contact (id,catid,typeid,name,elder,fullname,uname,uelder,ufullname) VALUES
(1,0,0,'Μονές','','Μονές δείγματος','ΜΟΝΕΣ','','ΜΟΝΕΣ ΔΕΙΓΜΑΤΟΣ'),
(2,0,0,'Υπηρεσίες','','Υπηρεσίες δείγματος','ΥΠΗΡΕΣΙΕΣ','','ΥΠΗΡΕΣΙΕΣ ΔΕΙΓΜΑΤΟΣ'),
(3,1,0,'Σκήτες και κελλιά','','Σκήτες και κελλιά δείγματος','ΣΚΗΤΕΣ ΚΑΙ ΚΕΛΛΙΑ','','ΣΚΗΤΕΣ ΚΑΙ ΚΕΛΛΙΑ ΔΕΙΓΜΑΤΟΣ'),
(4,1,2,'Μονή Αγίου Δείγματος','Αρχιμ. Δοκίμιος','Ιερά Μονή Αγίου Δείγματος','ΜΟΝΗ ΑΓΙΟΥ ΔΕΙΓΜΑΤΟΣ','ΑΡΧΙΜ. ΔΟΚΙΜΙΟΣ','ΙΕΡΑ ΜΟΝΗ ΑΓΙΟΥ ΔΕΙΓΜΑΤΟΣ'),
(5,1,2,'Μονή Παραδείγματος','Αρχιμ. Υπόδειγμος','Ιερά Μονή Παραδείγματος','ΜΟΝΗ ΠΑΡΑΔΕΙΓΜΑΤΟΣ','ΑΡΧΙΜ. ΥΠΟΔΕΙΓΜΟΣ','ΙΕΡΑ ΜΟΝΗ ΠΑΡΑΔΕΙΓΜΑΤΟΣ'),
(6,3,1,'Κυριακό Σκήτης Δείγματος','Γέρων Ενδεικτικός','Κυριακό της Σκήτης Δείγματος','ΚΥΡΙΑΚΟ ΣΚΗΤΗΣ ΔΕΙΓΜΑΤΟΣ','ΓΕΡΩΝ ΕΝΔΕΙΚΤΙΚΟΣ','ΚΥΡΙΑΚΟ ΤΗΣ ΣΚΗΤΗΣ ΔΕΙΓΜΑΤΟΣ'),
(7,3,3,'Κελλί Αγίου Παραδείγματος','Μον. Δοκιμαστής','Κελλί Αγίου Παραδείγματος','ΚΕΛΛΙ ΑΓΙΟΥ ΠΑΡΑΔΕΙΓΜΑΤΟΣ','ΜΟΝ. ΔΟΚΙΜΑΣΤΗΣ','ΚΕΛΛΙ ΑΓΙΟΥ ΠΑΡΑΔΕΙΓΜΑΤΟΣ'),
(8,2,0,'Μεταφορές','','Μεταφορές δείγματος','ΜΕΤΑΦΟΡΕΣ','','ΜΕΤΑΦΟΡΕΣ ΔΕΙΓΜΑΤΟΣ'),
(9,2,4,'Γραφείο Πληροφοριών','','Γραφείο Πληροφοριών Επισκεπτών','ΓΡΑΦΕΙΟ ΠΛΗΡΟΦΟΡΙΩΝ','','ΓΡΑΦΕΙΟ ΠΛΗΡΟΦΟΡΙΩΝ ΕΠΙΣΚΕΠΤΩΝ'),
(10,2,4,'Ιατρείο','','Ιατρείο Δείγματος','ΙΑΤΡΕΙΟ','','ΙΑΤΡΕΙΟ ΔΕΙΓΜΑΤΟΣ'),
(11,4,4,'Ναυτιλιακή Δείγματος','','Ναυτιλιακή Εταιρεία Δείγματος','ΝΑΥΤΙΛΙΑΚΗ ΔΕΙΓΜΑΤΟΣ','','ΝΑΥΤΙΛΙΑΚΗ ΕΤΑΙΡΕΙΑ ΔΕΙΓΜΑΤΟΣ'),
(12,4,4,'Ταξί Δείγματος','','Ταξί Δείγματος Α.Ε.','ΤΑΞΙ ΔΕΙΓΜΑΤΟΣ','','ΤΑΞΙ ΔΕΙΓΜΑΤΟΣ Α.Ε.'),
(13,2,0,'Καταλύματα','','Καταλύματα δείγματος','ΚΑΤΑΛΥΜΑΤΑ','','ΚΑΤΑΛΥΜΑΤΑ ΔΕΙΓΜΑΤΟΣ');

INSERT INTO tbl_phone (id,contactid,typename,phonenumber) VALUES
(1,4,'Γραφείο','2377000001'),
(2,4,'Αρχονταρίκι','2377000002'),
(3,4,'Φαξ','2377000003'),
(4,4,'Κινητό','6900000001'),
(6,5,'Γραφείο','2377000011'),
(7,5,'Φαξ','2377000012'),
(8,6,'Τηλέφωνο','2377000021'),
(9,7,'Κινητό','6900000031'),
(10,9,'Γραφείο','2377000041'),
(11,9,'Φαξ','2377000042'),
(12,10,'Τηλέφωνο','2377000051'),
(13,11,'Κρατήσεις','2377000061'),
(14,12,'Κλήσεις','6900000071');

INSERT INTO tbl_email (id,contactid,email) VALUES
(1,4,'grafeio@example.org'),
(2,5,'info@example.org'),
(3,7,'keli@example.org'),
(4,9,'plirofories@example.org'),
(5,11,'kratiseis@example.org');

-- SQLiteAssetHelper compares this with the helper's version (11): equal means no upgrade.
PRAGMA user_version = 11;
