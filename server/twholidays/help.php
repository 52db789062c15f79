<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Feedback and help</title></head>
<body><h1>Feedback and help</h1>
<p>Stand-in help page of the Taiwan holidays calendar, the same for every language. Tap a day to write a note on it;
the settings hold the daily reminder, the week's first day, the font size and the high contrast text mode.</p>
</body></html>
