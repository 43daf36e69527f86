-- Builds src/main/assets/quotes.db, the seed the app opens with Room's createFromAsset:
--   rm -f src/main/assets/quotes.db && sqlite3 src/main/assets/quotes.db < tools/quotes.sql
-- The schema is the one AppRoomDatabase_Impl creates and validates (keep it verbatim).
PRAGMA page_size = 1024;
CREATE TABLE IF NOT EXISTS `tb_quotes` (`q_id` TEXT NOT NULL, `content` TEXT, `theme_color` TEXT, `is_ready` INTEGER DEFAULT 0, `views` INTEGER DEFAULT 0, `owner_id` TEXT DEFAULT '-1', `is_fav` INTEGER DEFAULT 0, `hidden` INTEGER DEFAULT 0, `notification_type` TEXT, `tags` TEXT, PRIMARY KEY(`q_id`));
CREATE TABLE IF NOT EXISTS `tb_quotes_text` (`q_id` TEXT NOT NULL, `title` TEXT, `text` TEXT, `author` TEXT, `language` TEXT NOT NULL DEFAULT 'english', `font_resize_ratio` TEXT DEFAULT '1', PRIMARY KEY(`q_id`, `language`));
CREATE TABLE IF NOT EXISTS `tb_tags` (`tag_id` INTEGER NOT NULL, `tag` TEXT, `img` TEXT, `color` TEXT DEFAULT '#0dbfb9', PRIMARY KEY(`tag_id`));
CREATE TABLE IF NOT EXISTS `tb_tag_details` (`tag` TEXT NOT NULL, `description` TEXT, `tag_label` TEXT, `language` TEXT NOT NULL DEFAULT 'english', PRIMARY KEY(`tag`, `language`));
CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT);
INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b318ea19a793c713359ab2277adb640');
PRAGMA user_version = 1;

-- Quote designs (content): bg_image / bg_gradient / overlay_image / icon_image and the labels
-- title, content (the quote text) and author. Sizes are "width*height" in % of the display
-- (0 = match constraints, -1 = wrap); rules are left,top,right,bottom ("-" = none) and ends name
-- parent / bg_overlay / label / icon / title, "+n" a margin in % of the quote's size.
-- Text properties: text "colour,size,font" (font impact or comic), stroke "colour,size",
-- border "colour,size", border_inner "colour,size,gap", padding "l,t,r,b", gravity left/center/right.
-- Images named "res_<drawable>" are app drawables; http(s) ones are downloaded.
INSERT INTO tb_quotes (q_id, content, theme_color, is_ready, hidden, notification_type, tags) VALUES
('intro_1', '{
 "title": {"text_properties": {"text": "#ffffff,32,impact", "stroke": "#000000,1", "gravity": "center"},
  "position": {"size": "90*-1", "position_end_rule": "toLeft,toTop,toRight,-", "position_end": "parent+5,parent+25,parent+5,-"},
  "animation": {"types": "fade,translate", "pivot_x": "0.5", "pivot_y": "0.5", "properties": {"fade": {"from": "0", "to": "1", "duration": "800"}, "translate": {"xFrom": "0", "yFrom": "-100", "xTo": "0", "yTo": "0", "duration": "800", "interpolator": "decelerate"}}}},
 "content": {"text_properties": {"text": "#ffffff,22,comic", "padding": "12,8,12,8", "gravity": "center"},
  "position": {"size": "90*-1", "position_end_rule": "toLeft,toBottom,toRight,-", "position_end": "parent+5,title+6,parent+5,-"},
  "animation": {"types": "fade", "properties": {"fade": {"from": "0", "to": "1", "duration": "800", "delay": "400"}}}}}',
 '#311b92', 1, 1, NULL, NULL),

-- background image over the theme colour; title slides in, text fades in, author without animation
('q_001', '{"bg_image": "res_bg_sample",
 "title": {"text_properties": {"text": "#ffffff,30,impact", "stroke": "#000000,1", "gravity": "center"},
  "position": {"size": "90*-1", "position_end_rule": "toLeft,toTop,toRight,-", "position_end": "parent+5,parent+15,parent+5,-"},
  "animation": {"types": "translate", "pivot_x": "0.5", "pivot_y": "0.5", "properties": {"translate": {"xFrom": "-100", "yFrom": "0", "xTo": "0", "yTo": "0", "xType": "relative", "yType": "relative", "duration": "700", "interpolator": "decelerate"}}}},
 "content": {"text_properties": {"text": "#ffffff,24,comic", "padding": "8,8,8,8", "gravity": "center"},
  "position": {"size": "90*-1", "position_end_rule": "toLeft,toBottom,toRight,-", "position_end": "parent+5,title+5,parent+5,-"},
  "animation": {"types": "fade", "pivot_x": "0.5", "pivot_y": "0.5", "properties": {"fade": {"from": "0", "to": "1", "duration": "800", "delay": "300", "interpolator": "linear"}}}},
 "author": {"text_properties": {"text": "#ffeb3b,16,comic", "gravity": "right"},
  "position": {"size": "-1*-1", "position_end_rule": "-,toBottom,toRight,-", "position_end": "-,label+3,parent+8,-"}}}',
 '#1e3c72', 1, 0, NULL, 'motivation,life'),

-- gradient, full-size overlay image, bordered text that fades and scales in
('q_002', '{"bg_gradient": {"colors": "#ff512f,#dd2476", "orientation": "top_bottom"},
 "overlay_image": {"img_url": "res_overlay_sample", "scale_type": "fitXY",
  "position": {"size": "0*0", "position_end_rule": "toLeft,toTop,toRight,toBottom", "position_end": "parent,parent,parent,parent"},
  "animation": {"types": "fade", "properties": {"fade": {"from": "0", "to": "1", "duration": "500"}}}},
 "content": {"text_properties": {"text": "#ffffff,26,impact", "border": "#ffffff,2", "border_inner": "#ffeb3b,1,6", "padding": "16,16,16,16", "bg_color": "#33000000", "gravity": "center"},
  "position": {"size": "80*-1", "position_end_rule": "toLeft,toTop,toRight,toBottom", "position_end": "parent+10,parent,parent+10,parent"},
  "animation": {"types": "fade,scale", "pivot_x": "0.5", "pivot_y": "0.5", "properties": {"fade": {"from": "0", "to": "1", "duration": "600"}, "scale": {"xFrom": "0.5", "yFrom": "0.5", "xTo": "1", "yTo": "1", "duration": "600", "interpolator": "overshoot"}}}},
 "author": {"text_properties": {"text": "#ffffff,16,comic", "gravity": "center"},
  "position": {"size": "-1*-1", "position_end_rule": "toLeft,toBottom,toRight,-", "position_end": "parent,label+4,parent,-"},
  "animation": {"types": "fade", "properties": {"fade": {"from": "0", "to": "1", "duration": "600", "delay": "600"}}}}}',
 '#dd2476', 1, 0, NULL, 'love'),

-- icon that spins in, title under it, text on a tinted background image; the daily notification quote
('q_003', '{"icon_image": {"img_url": "res_icon_sample", "scale_type": "centerInside", "color": "#00000000",
  "position": {"size": "15*10", "position_end_rule": "toLeft,toTop,toRight,-", "position_end": "parent,parent+12,parent,-"},
  "animation": {"types": "rotate", "pivot_x": "0.5", "pivot_y": "0.5", "properties": {"rotate": {"from": "0", "to": "360", "duration": "900", "interpolator": "accelerate_decelerate"}}}},
 "title": {"text_properties": {"text": "#ffeb3b,28,impact", "gravity": "center"},
  "position": {"size": "90*-1", "position_end_rule": "toLeft,toBottom,toRight,-", "position_end": "parent+5,icon+3,parent+5,-"}},
 "content": {"text_properties": {"text": "#ffffff,22,comic", "bg_image": "res_label_bg", "bg_image_color": "#66000000", "padding": "12,10,12,10", "gravity": "left"},
  "position": {"size": "86*-1", "position_end_rule": "toLeft,toBottom,toRight,-", "position_end": "parent+7,title+4,parent+7,-"},
  "animation": {"types": "fade", "properties": {"fade": {"from": "0", "to": "1", "duration": "700", "delay": "200"}}}},
 "author": {"text_properties": {"text": "#ffffff,16,comic", "gravity": "right"},
  "position": {"size": "-1*-1", "position_end_rule": "-,toBottom,toRight,-", "position_end": "-,label+3,parent+7,-"}}}',
 '#004d40', 1, 0, 'title_text', 'success,motivation'),

-- sideways gradient, icon with a background colour in the corner, text rising from below
('q_004', '{"bg_gradient": {"colors": "#11998e,#38ef7d", "orientation": "left_right"},
 "icon_image": {"img_url": "res_icon_sample", "scale_type": "center", "color": "#33ffffff",
  "position": {"size": "20*12", "position_end_rule": "-,-,toRight,toBottom", "position_end": "-,-,parent+5,parent+5"},
  "animation": {"types": "scale,rotate", "pivot_x": "0.5", "pivot_y": "0.5", "properties": {"scale": {"xFrom": "0", "yFrom": "0", "xTo": "1", "yTo": "1", "duration": "500"}, "rotate": {"from": "-90", "to": "0", "duration": "500"}}}},
 "title": {"text_properties": {"text": "#ffffff,30,impact", "stroke": "#004d40,2", "gravity": "left"},
  "position": {"size": "-1*-1", "position_end_rule": "toLeft,toTop,-,-", "position_end": "parent+8,parent+20,-,-"},
  "animation": {"types": "fade,scale", "pivot_x": "0", "pivot_y": "0.5", "properties": {"fade": {"from": "0", "to": "1", "duration": "500"}, "scale": {"xFrom": "1.5", "yFrom": "1.5", "xTo": "1", "yTo": "1", "duration": "500"}}}},
 "content": {"text_properties": {"text": "#ffffff,24,comic", "gravity": "left"},
  "position": {"size": "84*-1", "position_end_rule": "toLeft,toBottom,-,-", "position_end": "parent+8,title+4,-,-"},
  "animation": {"types": "translate,fade", "properties": {"translate": {"xFrom": "0", "yFrom": "30", "xTo": "0", "yTo": "0", "yType": "absolute", "duration": "700", "interpolator": "decelerate"}, "fade": {"from": "0", "to": "1", "duration": "700"}}}}}',
 '#11998e', 1, 0, NULL, 'life'),

-- not downloaded yet: its background image comes from the network (ImageDownloaderTask marks it ready)
('q_005', '{"bg_image": "https://example.com/quotes/bg_q_005.jpg",
 "content": {"text_properties": {"text": "#ffffff,26,impact", "stroke": "#000000,1", "gravity": "center"},
  "position": {"size": "90*-1", "position_end_rule": "toLeft,toTop,toRight,toBottom", "position_end": "parent+5,parent,parent+5,parent"},
  "animation": {"types": "fade", "properties": {"fade": {"from": "0", "to": "1", "duration": "800"}}}}}',
 '#263238', 0, 0, NULL, 'success'),

-- diagonal gradient, stroked title that bounces once, text that turns upright as it fades in
('q_006', '{"bg_gradient": {"colors": "#fc466b,#3f5efb", "orientation": "bl_tr"},
 "title": {"text_properties": {"text": "#ffffff,34,impact", "stroke": "#3f5efb,2", "gravity": "center"},
  "position": {"size": "90*-1", "position_end_rule": "toLeft,toTop,toRight,-", "position_end": "parent+5,parent+18,parent+5,-"},
  "animation": {"types": "scale", "pivot_x": "0.5", "pivot_y": "0.5", "properties": {"scale": {"xFrom": "1", "yFrom": "1", "xTo": "1.1", "yTo": "1.1", "duration": "600", "interpolator": "bounce", "repeat_mode": "reverse", "repeat_count": "1"}}}},
 "content": {"text_properties": {"text": "#ffffff,24,comic", "stroke": "#000000,1", "gravity": "center"},
  "position": {"size": "90*-1", "position_end_rule": "toLeft,toBottom,toRight,-", "position_end": "parent+5,title+6,parent+5,-"},
  "animation": {"types": "fade,rotate", "pivot_x": "0.5", "pivot_y": "0.5", "properties": {"fade": {"from": "0", "to": "1", "duration": "600"}, "rotate": {"from": "-10", "to": "0", "duration": "600", "interpolator": "anticipate_overshoot"}}}}}',
 '#3f5efb', 1, 0, NULL, 'love,life'),

-- reuses the design of q_001 with its gradient overwritten
('q_007', 'id_q_001#|&{"bg_gradient": {"colors": "#8e2de2,#4a00e0", "orientation": "br_tl"}}',
 '#4a00e0', 1, 0, NULL, 'success');

INSERT INTO tb_quotes_text (q_id, title, text, author, language, font_resize_ratio) VALUES
('intro_1', 'Welcome', 'Swipe up for your next quote. Tap a quote for more options.', NULL, 'english', '1'),
('intro_1', 'வரவேற்கிறோம்', 'அடுத்த மேற்கோளுக்கு மேலே தள்ளுங்கள். மேலும் விருப்பங்களுக்கு மேற்கோளைத் தொடுங்கள்.', NULL, 'tamil', '0.85'),
('q_001', 'Believe', 'Believe you can and you are halfway there.', 'Anonymous', 'english', '1'),
('q_001', 'நம்பிக்கை', 'உன்னால் முடியும் என்று நம்பு; பாதி தூரம் கடந்துவிட்டாய்.', 'அநாமதேயர்', 'tamil', '0.85'),
('q_002', 'Love', 'Where there is love, there is life.', 'Anonymous', 'english', '1'),
('q_002', 'அன்பு', 'அன்பு இருக்கும் இடத்தில் வாழ்க்கை இருக்கிறது.', 'அநாமதேயர்', 'tamil', '0.85'),
('q_003', 'Keep going', 'Small steps every day lead to big results.', 'Anonymous', 'english', '1'),
('q_003', 'தொடர்ந்து செல்', 'தினமும் எடுக்கும் சிறிய அடிகள் பெரிய வெற்றியைத் தரும்.', 'அநாமதேயர்', 'tamil', '0.85'),
('q_004', 'Today', 'Every day is a new beginning.', NULL, 'english', '1'),
('q_004', 'இன்று', 'ஒவ்வொரு நாளும் ஒரு புதிய தொடக்கம்.', NULL, 'tamil', '0.9'),
('q_005', NULL, 'Dream big and dare to begin.', NULL, 'english', '1'),
('q_006', 'Kindness', 'Kindness costs nothing but means everything.', NULL, 'english', '1'),
('q_006', 'கருணை', 'கருணைக்கு விலை இல்லை, ஆனால் அதுவே எல்லாம்.', NULL, 'tamil', '0.85'),
('q_007', 'Success', 'Success grows from small efforts repeated every day.', 'Anonymous', 'english', '1'),
('q_007', 'வெற்றி', 'தினமும் தொடரும் சிறு முயற்சிகளில் இருந்தே வெற்றி வளர்கிறது.', 'அநாமதேயர்', 'tamil', '0.85');

INSERT INTO tb_tags (tag_id, tag, img, color) VALUES
(1, 'motivation', 'res_icon_sample', '#f4511e'),
(2, 'life', 'res_bg_sample', '#43a047'),
(3, 'love', 'res_icon_sample', '#e91e63'),
(4, 'success', 'res_bg_sample', '#1e88e5');

INSERT INTO tb_tag_details (tag, description, tag_label, language) VALUES
('motivation', 'Quotes to keep you moving', 'Motivation', 'english'),
('motivation', 'உங்களை முன்னேற்றும் மேற்கோள்கள்', 'ஊக்கம்', 'tamil'),
('life', 'Thoughts about life', 'Life', 'english'),
('life', 'வாழ்க்கை பற்றிய சிந்தனைகள்', 'வாழ்க்கை', 'tamil'),
('love', 'Quotes about love', 'Love', 'english'),
('love', 'அன்பு பற்றிய மேற்கோள்கள்', 'அன்பு', 'tamil'),
('success', 'Quotes about success', 'Success', 'english'),
('success', 'வெற்றி பற்றிய மேற்கோள்கள்', 'வெற்றி', 'tamil');
