// Shared by index.html and blinking.html: titles and button labels from the app's texts, and the no-flash notice.
['flashlight', 'blinking', 'more_games'].forEach(function (key) {
	var element = document.getElementById(key);
	if (element)
		element.textContent = JSInterface.getText(key);
});
if (JSInterface.IsHasFlash() == 'false')
	document.getElementById('no_flash').hidden = false;
