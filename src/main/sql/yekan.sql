-- The price-list database that BesmellahSplash extracts on first launch (databases/yekan.ttf).
-- Column positions are fixed by the code that reads them. Rebuild the asset as the README says.
CREATE TABLE PriceLists (Id INTEGER PRIMARY KEY, ParentId INTEGER, No TEXT, Title TEXT);
INSERT INTO PriceLists VALUES (18, 0, '95', 'فهرست بهای ۱۳۹۵');
INSERT INTO PriceLists VALUES (19, 0, '96', 'فهرست بهای ۱۳۹۶');

CREATE TABLE PriceListClasses (Id INTEGER PRIMARY KEY, PriceListId INTEGER, No TEXT, Title TEXT);
INSERT INTO PriceListClasses VALUES (146, 18, '1', 'ابنیه');
INSERT INTO PriceListClasses VALUES (147, 18, '2', 'تأسیسات مکانیکی');
INSERT INTO PriceListClasses VALUES (159, 19, '1', 'ابنیه');

CREATE TABLE PriceListCategories (Id INTEGER PRIMARY KEY, PriceListClassId INTEGER, No TEXT, Title TEXT);
INSERT INTO PriceListCategories VALUES (706, 146, '1', 'عملیات خاکی');
INSERT INTO PriceListCategories VALUES (707, 146, '2', 'بتن');
INSERT INTO PriceListCategories VALUES (708, 147, '1', 'لوله‌کشی');
INSERT INTO PriceListCategories VALUES (776, 159, '1', 'عملیات خاکی');

-- Columns 4 and 8 hold nothing the app reads; they keep the positions of the others.
CREATE TABLE PriceListChapters (Id INTEGER PRIMARY KEY, PriceListCategoryId INTEGER, No TEXT, Title TEXT,
    Spare1 TEXT, Favorites INTEGER DEFAULT 0, Notes TEXT DEFAULT '', Address TEXT DEFAULT '', Spare2 TEXT,
    downloadState INTEGER DEFAULT 0, FullTitle TEXT, SortID INTEGER);
INSERT INTO PriceListChapters VALUES (10530, 706, '1', 'گودبرداری', '', 0, '', 'http://fehrest.example/direct/95/khaki/moghadameh.pdf', '', 0, '۹۵##ابنیه##عملیات خاکی##گودبرداری', 1);
INSERT INTO PriceListChapters VALUES (10531, 706, '2', 'خاکریزی', '', 0, '', '', '', 0, '۹۵##ابنیه##عملیات خاکی##خاکریزی', 2);
INSERT INTO PriceListChapters VALUES (10532, 706, 'aa', 'کلیات', '', 0, '', 'http://fehrest.example/direct/95/khaki/koliyat.pdf', '', 0, '۹۵##ابنیه##عملیات خاکی##کلیات', 3);
INSERT INTO PriceListChapters VALUES (10533, 706, 'pdf', 'دستورالعمل کاربرد', '', 0, '', 'http://fehrest.example/direct/95/khaki/karbord.pdf', '', 0, '۹۵##ابنیه##عملیات خاکی##دستورالعمل کاربرد', 4);
INSERT INTO PriceListChapters VALUES (10534, 707, '1', 'بتن درجا', '', 0, '', '', '', 0, '۹۵##ابنیه##بتن##بتن درجا', 1);
INSERT INTO PriceListChapters VALUES (10535, 708, '1', 'لوله‌کشی آب', '', 0, '', '', '', 0, '۹۵##تأسیسات مکانیکی##لوله‌کشی##لوله‌کشی آب', 1);
INSERT INTO PriceListChapters VALUES (10540, 776, '1', 'گودبرداری', '', 0, '', '', '', 0, '۹۶##ابنیه##عملیات خاکی##گودبرداری', 1);

CREATE TABLE Units (Id INTEGER PRIMARY KEY, Title TEXT);
INSERT INTO Units VALUES (1, 'مترمکعب');
INSERT INTO Units VALUES (2, 'متر');
INSERT INTO Units VALUES (3, 'کیلوگرم');

CREATE TABLE PriceListRows (Id INTEGER PRIMARY KEY, No TEXT, Title TEXT, UnitCode INTEGER, UnitPrice TEXT,
    PriceListChapterId INTEGER, Address TEXT);
INSERT INTO PriceListRows VALUES (1, '010100', '#bcگودبرداری با دست', 1, '0', 10530, '۹۵##ابنیه##عملیات خاکی##گودبرداری');
INSERT INTO PriceListRows VALUES (2, '010101', 'گودبرداری در زمین‌های خاکی نرم با دست تا عمق ۲ متر', 1, '1250000', 10530, '۹۵##ابنیه##عملیات خاکی##گودبرداری');
INSERT INTO PriceListRows VALUES (3, '010102', 'گودبرداری در زمین سخت با دست', 1, '2375500', 10530, '۹۵##ابنیه##عملیات خاکی##گودبرداری');
INSERT INTO PriceListRows VALUES (4, '010103', 'اضافه بها برای عمق بیش از ۲ متر', 1, '0', 10530, '۹۵##ابنیه##عملیات خاکی##گودبرداری');
INSERT INTO PriceListRows VALUES (5, '010104', '#em(1)', 1, '0', 10530, '۹۵##ابنیه##عملیات خاکی##گودبرداری');
INSERT INTO PriceListRows VALUES (6, '010105', '#saبها بدون <b>مالیات</b> است', 1, '0', 10530, '۹۵##ابنیه##عملیات خاکی##گودبرداری');
INSERT INTO PriceListRows VALUES (7, '010201', 'خاکریزی با دست', 1, '98000', 10531, '۹۵##ابنیه##عملیات خاکی##خاکریزی');
INSERT INTO PriceListRows VALUES (8, '010202', '#ccخاکریزی با ماشین', 1, '0', 10531, '۹۵##ابنیه##عملیات خاکی##خاکریزی');
INSERT INTO PriceListRows VALUES (9, '020101', 'بتن درجا با عیار ۳۵۰', 1, '4500000', 10534, '۹۵##ابنیه##بتن##بتن درجا');
INSERT INTO PriceListRows VALUES (10, '020102', '#ncمیلگرد', 3, '0', 10534, '۹۵##ابنیه##بتن##بتن درجا');
INSERT INTO PriceListRows VALUES (11, '020103', '#te(2)', 3, '0', 10534, '۹۵##ابنیه##بتن##بتن درجا');
INSERT INTO PriceListRows VALUES (12, '020104', '#pa(3)', 3, '0', 10534, '۹۵##ابنیه##بتن##بتن درجا');
INSERT INTO PriceListRows VALUES (13, '030101', 'لوله فولادی یک اینچ', 2, '320000', 10535, '۹۵##تأسیسات مکانیکی##لوله‌کشی##لوله‌کشی آب');
INSERT INTO PriceListRows VALUES (14, '010101', 'گودبرداری در زمین‌های خاکی نرم با دست', 1, '1500000', 10540, '۹۶##ابنیه##عملیات خاکی##گودبرداری');

-- The price screens show the footnotes of the last record's Content, entries split on "%".
CREATE TABLE TreeNodeItem (Id INTEGER PRIMARY KEY, ParentId INTEGER, Title TEXT, Content TEXT);
INSERT INTO TreeNodeItem VALUES (1, 0, 'فهرست بها', NULL);
INSERT INTO TreeNodeItem VALUES (2, 0, 'پاورقی‌ها', '[1] عمق گودبرداری از تراز زمین طبیعی اندازه‌گیری می‌شود.%[2] وزن میلگرد از جدول اشتال به دست می‌آید.%[3] بتن با عیار کمتر جداگانه پرداخت می‌شود.');
