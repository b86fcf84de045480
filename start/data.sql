-- A few rows for the start: two passages of table bible, and the play-list rows (law_detail) of the first.
insert into bible (testament, passus_no, passus, chapter, chapter_no, nodus, nodus_text, content_text) values
 ('舊約', '01', '創世記', '第1章', '1', '1', '1:1', '起初，神創造天地。'),
 ('舊約', '01', '創世記', '第1章', '1', '2', '1:2', '地是空虛混沌，淵面黑暗；神的靈運行在水面上。'),
 ('舊約', '01', '創世記', '第1章', '1', '3', '1:3', '神說：要有光，就有了光。'),
 ('舊約', '01', '創世記', '第2章', '2', '1', '2:1', '天地萬物都造齊了。'),
 ('舊約', '01', '創世記', '第2章', '2', '2', '2:2', '到第七日，神造物的工已經完畢，就在第七日歇了他一切的工，安息了。'),
 ('舊約', '02', '出埃及記', '第1章', '1', '1', '1:1', '以色列的眾子，各帶家眷，和雅各一同來到埃及。');
insert into law_detail (PASSUS_NO, law_name, law_number, law_number_sub, law_number_text, law_content) values
 ('01', '創世記', '1', '1', '1:1', '起初，神創造天地。'),
 ('01', '創世記', '1', '2', '1:2', '地是空虛混沌，淵面黑暗；神的靈運行在水面上。'),
 ('01', '創世記', '2', '1', '2:1', '天地萬物都造齊了。');
