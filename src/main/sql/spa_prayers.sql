-- Builds src/main/assets/spa_prayers.sqlite, the database the app copies on first start.
-- Rebuild:
--   rm -f src/main/assets/spa_prayers.sqlite && sqlite3 src/main/assets/spa_prayers.sqlite < src/main/sql/spa_prayers.sql
-- A small sample written for the project; Bible verses are from the King James Version (public domain).

BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- Content version. BibleDataBaseHelper treats anything below 2 as old: the first start writes 2
-- and applies the update asset, if there is one.
CREATE TABLE db_version (version INTEGER NOT NULL);
INSERT INTO db_version VALUES (1);

-- ---------------------------------------------------------------------------------------------
-- BOOK mode

-- Books (parent_id 0) and their chapters. The chapters of one book have consecutive ids: the
-- search walks them from min(_id) to max(_id). mode is the colour group / search group (1-3).
CREATE TABLE cchapters (
    _id INTEGER PRIMARY KEY,
    parent_id INTEGER NOT NULL DEFAULT 0,
    title TEXT NOT NULL,
    short_title TEXT NOT NULL,
    mode INTEGER NOT NULL DEFAULT 0,
    rank INTEGER NOT NULL DEFAULT 0
);

-- Readings, one per page, in _id order. m/d = month/day of the reading (0 = undated),
-- me = 1 morning, 2 evening.
CREATE TABLE comments (
    _id INTEGER PRIMARY KEY,
    chapter_id INTEGER NOT NULL,
    title TEXT NOT NULL,
    text TEXT NOT NULL,
    rank INTEGER NOT NULL DEFAULT 0,
    m INTEGER NOT NULL DEFAULT 0,
    d INTEGER NOT NULL DEFAULT 0,
    me INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX comments_chapter ON comments (chapter_id);

-- The user's marks in the book: bookmarks, notes, highlights (type_str = BookSpanType name).
-- position -1 is the bookmark of a whole reading (its header).
CREATE TABLE book_span (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    comment_id INTEGER NOT NULL,
    chapter_id INTEGER NOT NULL DEFAULT 0,
    chapter_root_id INTEGER NOT NULL DEFAULT 0,
    position INTEGER NOT NULL DEFAULT 0,
    date INTEGER NOT NULL DEFAULT 0,
    start_position INTEGER NOT NULL DEFAULT 0,
    end_position INTEGER NOT NULL DEFAULT 0,
    text TEXT,
    type_str TEXT NOT NULL
);
CREATE INDEX book_span_comment ON book_span (comment_id);

INSERT INTO cchapters VALUES (1, 0, 'Morning and Evening', 'M & E', 1, 1);
INSERT INTO cchapters VALUES (2, 0, 'The Seasons', 'Seasons', 2, 2);
INSERT INTO cchapters VALUES (3, 0, 'Prayers', 'Prayers', 3, 3);
INSERT INTO cchapters VALUES (4, 1, 'Introduction', 'Intro', 1, 1);
INSERT INTO cchapters VALUES (5, 1, 'Chapter 1', '1', 1, 2);
INSERT INTO cchapters VALUES (6, 1, 'Chapter 2', '2', 1, 3);
INSERT INTO cchapters VALUES (7, 2, 'Chapter 1', '1', 2, 1);
INSERT INTO cchapters VALUES (8, 2, 'Chapter 2', '2', 2, 2);
INSERT INTO cchapters VALUES (9, 3, 'Chapter 1', '1', 3, 1);

INSERT INTO comments VALUES (1, 4, 'About These Readings',
'<p>This small book holds a reading for the morning and another for the evening of some days, and a few readings for any day.</p><p>Read one page at a time. Mark a line that speaks to you, write a note beside it, and come back to it later.</p>',
1, 0, 0, 0);

INSERT INTO comments VALUES (2, 5, 'January 1, Morning',
'<p>A new year begins with an empty page. Before the day fills it, give the first hour to quiet thanks.</p><p>Whatever was left unfinished last year need not be carried alone into this one.</p>',
1, 1, 1, 1);

INSERT INTO comments VALUES (3, 5, 'January 1, Evening',
'<p>The first day is over. Think of one kindness you received and one you gave.</p><p>The Gospel opens where Genesis opens: <a href="activity-run://aah?chapter=John&amp;chapter_num=1&amp;positions=1,2,3&amp;rword=John 1:1-3">John 1:1-3</a>. The Word that spoke light into the dark is the same Word that keeps watch tonight.</p>',
2, 1, 1, 2);

INSERT INTO comments VALUES (4, 5, 'January 2, Morning',
'<p>Yesterday was a beginning; today is a step. Small faithful steps make a long road.</p>',
3, 1, 2, 1);

INSERT INTO comments VALUES (5, 5, 'January 2, Evening',
'<p>Rest is not idleness. The one who rests trusts that the world is held by other hands than his own.</p><p>Lay down the cares of the day one by one, and sleep in peace.</p>',
4, 1, 2, 2);

-- A long reading (more than 5000 characters), so the page splits it into several paragraphs.
-- It starts with a newline: the split needs the first <p> after the first character.
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 17)
INSERT INTO comments (_id, chapter_id, title, text, rank, m, d, me)
SELECT 6, 6, 'A Long Reading for Quiet Days', char(10) || group_concat(
    '<p>' || i || '. ' ||
    CASE i % 3
        WHEN 1 THEN 'Some days are quiet, and nothing seems to happen in them. Yet seeds grow in the dark soil long before the first green leaf is seen above the ground. The farmer does not dig them up each morning to see whether they have grown; he waters the field, keeps the weeds away and waits. So it is with the heart: patience is part of the work, not a pause in it. '
        WHEN 2 THEN 'When the house is still, listen. The clock, the wind against the window and the breathing of those who sleep are all reminders that life goes on without our effort. There is a kind of prayer that has no words at all, only attention, the simple turning of the mind toward what is good and true and near. '
        ELSE 'Write down what you are thankful for, even when the list is short. A short list read every evening becomes a long one before the year is out. Gratitude trains the eye to find light in corners that looked dark, and it makes room in the heart for the needs of others as well as our own. '
    END || '</p>', ''), 1, 0, 0, 0
FROM n;

INSERT INTO comments VALUES (7, 7, 'Spring',
'<p>Buds open on branches that looked dead all winter. Hope is often like that: hidden, then sudden.</p>',
1, 0, 0, 0);

INSERT INTO comments VALUES (8, 7, 'Summer',
'<p>Long days invite long walks. Take one without a purpose, and notice what you were too busy to see.</p>',
2, 0, 0, 0);

INSERT INTO comments VALUES (9, 7, 'Autumn',
'<p>The harvest is gathered and the fields are bare. Letting go is part of every good year.</p><p>Share what was gathered; it keeps better that way.</p>',
3, 0, 0, 0);

INSERT INTO comments VALUES (10, 8, 'Winter',
'<p>In the shortest days a single candle is enough to read by. Light does not need to be large to be welcome.</p>',
1, 12, 25, 1);

INSERT INTO comments VALUES (11, 9, 'A Prayer at Rising',
'<p>Lord, thank you for the rest of the night and the gift of this morning. Guide my hands and my words today, and let me be of use to someone.</p>',
1, 0, 0, 0);

INSERT INTO comments VALUES (12, 9, 'A Prayer at Rest',
'<p>Lord, the day is done. Forgive what I did wrong, keep what was good, and watch over all who are awake tonight.</p>',
2, 0, 0, 0);

-- ---------------------------------------------------------------------------------------------
-- BIBLE mode

-- Bible books; nname is the normalized (lower case) name used in searches.
CREATE TABLE chapters (
    _id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    nname TEXT
);

-- Verses (head 0) and headings (head 1 book title, head 2 psalm title, position 0), in reading
-- order by _id. chapter_id = book, chapter_num = chapter, position = verse. ntext is the normalized
-- text for searches (lower case); it keeps the length of text, since the lists bold a word found
-- in ntext at the same offsets in text. The user's marks: bookmark (not null = set) with
-- bookmark_date (ms), note, highlight (0 none, 1-4 colours, 5 underline).
CREATE TABLE texts (
    _id INTEGER PRIMARY KEY,
    chapter_id INTEGER NOT NULL,
    chapter_num INTEGER NOT NULL,
    position INTEGER NOT NULL,
    head INTEGER NOT NULL DEFAULT 0,
    text TEXT NOT NULL,
    ntext TEXT,
    bookmark INTEGER,
    bookmark_date INTEGER,
    note TEXT,
    highlight INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX texts_chapter ON texts (chapter_id, chapter_num);

INSERT INTO chapters (_id, name) VALUES (1, 'Genesis');
INSERT INTO chapters (_id, name) VALUES (19, 'Psalms');
INSERT INTO chapters (_id, name) VALUES (43, 'John');
UPDATE chapters SET nname = lower(name);

INSERT INTO texts (chapter_id, chapter_num, position, head, text) VALUES
(1, 1, 0, 1, 'The First Book of Moses, called Genesis'),
(1, 1, 1, 0, 'In the beginning God created the heaven and the earth.'),
(1, 1, 2, 0, 'And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.'),
(1, 1, 3, 0, 'And God said, Let there be light: and there was light.'),
(1, 1, 4, 0, 'And God saw the light, that it was good: and God divided the light from the darkness.'),
(1, 1, 5, 0, 'And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day.'),
(1, 2, 1, 0, 'Thus the heavens and the earth were finished, and all the host of them.'),
(1, 2, 2, 0, 'And on the seventh day God ended his work which he had made; and he rested on the seventh day from all his work which he had made.'),
(1, 2, 3, 0, 'And God blessed the seventh day, and sanctified it: because that in it he had rested from all his work which God created and made.'),
(19, 1, 1, 0, 'Blessed is the man that walketh not in the counsel of the ungodly, nor standeth in the way of sinners, nor sitteth in the seat of the scornful.'),
(19, 1, 2, 0, 'But his delight is in the law of the LORD; and in his law doth he meditate day and night.'),
(19, 1, 3, 0, 'And he shall be like a tree planted by the rivers of water, that bringeth forth his fruit in his season; his leaf also shall not wither; and whatsoever he doeth shall prosper.'),
(19, 2, 1, 0, 'Why do the heathen rage, and the people imagine a vain thing?'),
(19, 2, 2, 0, 'The kings of the earth set themselves, and the rulers take counsel together, against the LORD, and against his anointed, saying,'),
(19, 2, 3, 0, 'Let us break their bands asunder, and cast away their cords from us.'),
(19, 3, 0, 2, 'A Psalm of David, when he fled from Absalom his son.'),
(19, 3, 1, 0, 'LORD, how are they increased that trouble me! many are they that rise up against me.'),
(19, 3, 2, 0, 'Many there be which say of my soul, There is no help for him in God. Selah.'),
(19, 3, 3, 0, 'But thou, O LORD, art a shield for me; my glory, and the lifter up of mine head.'),
(43, 1, 1, 0, 'In the beginning was the Word, and the Word was with God, and the Word was God.'),
(43, 1, 2, 0, 'The same was in the beginning with God.'),
(43, 1, 3, 0, 'All things were made by him; and without him was not any thing made that was made.'),
(43, 1, 4, 0, 'In him was life; and the life was the light of men.'),
(43, 1, 5, 0, 'And the light shineth in darkness; and the darkness comprehended it not.'),
(43, 2, 1, 0, 'And the third day there was a marriage in Cana of Galilee; and the mother of Jesus was there:'),
(43, 2, 2, 0, 'And both Jesus was called, and his disciples, to the marriage.');

UPDATE texts SET ntext = lower(text);

COMMIT;
