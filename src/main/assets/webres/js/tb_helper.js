// Tab switching of the share page: clicking the n-th type shows the n-th list (tab0..tab5).
(function () {
	var items = document.querySelectorAll('.items .item');
	var tabs = document.querySelectorAll('.details .tab');
	function show(n) {
		for (var i = 0; i < items.length; i++) {
			items[i].className = items[i].className.replace(/ *item-hover/g, '') + (i === n ? ' item-hover' : '');
		}
		for (var j = 0; j < tabs.length; j++) {
			tabs[j].style.display = j === n ? 'block' : 'none';
		}
	}
	for (var i = 0; i < items.length; i++) {
		items[i].onclick = (function (n) {
			return function () {
				show(n);
				return false;
			};
		})(i);
	}
	show(0);
})();
